/*
 * Holds a rating split into plot, team, distribution ability, performer and director scores,
 * attached to YcMicrofilm through its ycScore field. It only stores these values and formats them
 * in toString. No total is computed here.
 */
package com.pelvelio.coolstart.common.pojo;

import java.io.Serializable;

public class YcScore implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private int id;/* ID */
	private String code; /* 编号 */
	private int plot;/* 情节 */
	private int team;/* 团队 */
	private int issuer;/* 发行能力 */
	private int performer;/* 演员 */
	private int director;/* 导演 */
	private int isDeleted;/* 逻辑删除 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getPlot() {
		return plot;
	}
	public void setPlot(int plot) {
		this.plot = plot;
	}
	public int getTeam() {
		return team;
	}
	public void setTeam(int team) {
		this.team = team;
	}
	public int getIssuer() {
		return issuer;
	}
	public void setIssuer(int issuer) {
		this.issuer = issuer;
	}
	public int getPerformer() {
		return performer;
	}
	public void setPerformer(int performer) {
		this.performer = performer;
	}
	public int getDirector() {
		return director;
	}
	public void setDirector(int director) {
		this.director = director;
	}
	public int getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(int isDeleted) {
		this.isDeleted = isDeleted;
	}
	/**
	 * The arguments are positional: five ints follow code in the order plot, team, issuer,
	 * performer, director. Swapping two of them still compiles but stores the scores under the
	 * wrong aspects.
	 */
	public YcScore(int id, String code, int plot, int team, int issuer, int performer, int director,int isDeleted) {
		super();
		this.id = id;
		this.code = code;
		this.plot = plot;
		this.team = team;
		this.issuer = issuer;
		this.performer = performer;
		this.director = director;
		this.isDeleted = isDeleted;
	}
	/**
	 * Leaves every score at 0 and code null.
	 */
	public YcScore() {
		super();
	}
	@Override
	public String toString() {
		return "YcScore [id=" + id + ", code=" + code + ", plot=" + plot + ", team=" + team + ", issuer=" + issuer
				+ ", performer=" + performer + ", director=" + director + ", isDeleted=" + isDeleted + "]";
	}
	
}
