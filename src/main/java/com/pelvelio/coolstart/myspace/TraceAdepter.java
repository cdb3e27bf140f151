/*
 * Binds a mixed list of trace entries, each a map of string keys to values, into the rows of a
 * list view. A numeric type of 1 selects the dynamic layout and any other value selects the
 * announcement layout. Both layouts live in one inflated row, so a recycled row can show either
 * kind. getView builds or reuses the holder, then hands the row to one of two binders, which fill
 * text, images and tags and attach tap handlers that open detail screens. When isMy is set, delete
 * buttons open a shared confirmation dialog and post a delete request; if the reply contains
 * "true", the entry is removed from the shared traces list and the list redraws.
 */
package com.pelvelio.coolstart.myspace;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.announcement.AnnouncementDetail;
import com.pelvelio.coolstart.common.DateFormatUtil;
import com.pelvelio.coolstart.common.ImagePattern;
import com.pelvelio.coolstart.common.pojo.Announcement;
import com.pelvelio.coolstart.common.pojo.DynamicType;
import com.pelvelio.coolstart.compment.CoolAutoWapper;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolProfession;
import com.pelvelio.coolstart.compment.RoundImageView;
import com.pelvelio.coolstart.discover.DiscoverDetail;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds the caller's traces list by reference, so removals made after a delete are seen by whoever
 * passed it in, and getCount always reflects them.
 */
class TraceAdepter extends BaseAdapter {
	/**
	 * When true, rows get working delete and edit buttons; when false, those buttons are hidden.
	 */
	private boolean isMy = false;
	/**
	 * The constructor casts the passed Context to App, so it must be the application object; it
	 * supplies the image loader, the request queue and the saved user id.
	 */
	private App context;
	private LinkedList<Map<String, Object>> traces;
	/**
	 * Context used to build the confirmation dialog, kept apart from the application context.
	 * Inside getView and the binders, a ViewGroup parameter with the same name hides this field,
	 * so the dialog code reaches it through TraceAdepter.this.parent.
	 */
	private Context parent;
	/**
	 * One dialog is shared by every row and by both entry kinds; it is created on the first delete
	 * tap and reused after that.
	 */
	private CoolDialog dialog;

	public TraceAdepter(Context context,
			LinkedList<Map<String, Object>> traces, boolean isMy, Context parent) {
		this.context = (App) context;
		this.traces = traces;
		this.isMy = isMy;
		this.parent=parent;
	}

	@Override
	public int getCount() {
		return traces.size();
	}

	@Override
	public Object getItem(int position) {
		return traces.get(position);
	}

	@Override
	public long getItemId(int index) {
		// Returns the position as the id, so after a removal the later entries take new ids.
		return index;
	}

	@Override
	public View getView(final int position, View trace, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row is inflated only when no recycled view is offered; every view of both
		// layouts is looked up once here and cached in the tag.
		if (trace == null) {
			viewHolder = new ViewHolder();
			trace = LayoutInflater.from(context).inflate(
					R.layout.cool_space_trace_dynamic, parent, false);
			// 动态
			viewHolder.dynamicHolder = new DynamicHolder();
			viewHolder.dynamicHolder.dynamicLayout = (LinearLayout) trace
					.findViewById(R.id.dynamic_layout);
			viewHolder.dynamicHolder.icon = (RoundImageView) trace
					.findViewById(R.id.detail_icon);
			viewHolder.dynamicHolder.nickname = (TextView) trace
					.findViewById(R.id.nickname);
			viewHolder.dynamicHolder.photos = (CoolAutoWapper) trace
					.findViewById(R.id.photos);
			viewHolder.dynamicHolder.praiseCount = (TextView) trace
					.findViewById(R.id.praise_count);
			viewHolder.dynamicHolder.commentCount = (TextView) trace
					.findViewById(R.id.comment_count);
			viewHolder.dynamicHolder.description = (TextView) trace
					.findViewById(R.id.dynamic_description);
			viewHolder.dynamicHolder.publishTime = (TextView) trace
					.findViewById(R.id.trace_publish_time);
			viewHolder.dynamicHolder.deleteBt = (ImageView) trace
					.findViewById(R.id.delete_bt);
			// 通告
			viewHolder.announcementHolder = new AnnouncementHolder();
			viewHolder.announcementHolder.annoucementLayout = (LinearLayout) trace
					.findViewById(R.id.annoucement_layout);
			viewHolder.announcementHolder.icon = (RoundImageView) trace
					.findViewById(R.id.announcement_icon);
			viewHolder.announcementHolder.nickname = (TextView) trace
					.findViewById(R.id.announcement_nickname);
			viewHolder.announcementHolder.title = (TextView) trace
					.findViewById(R.id.announcement_title);
			viewHolder.announcementHolder.startTime = (TextView) trace
					.findViewById(R.id.announcement_start_time);
			viewHolder.announcementHolder.address = (TextView) trace
					.findViewById(R.id.announcement_address);
			viewHolder.announcementHolder.flags = (LinearLayout) trace
					.findViewById(R.id.announcement_flags);
			viewHolder.announcementHolder.description = (TextView) trace
					.findViewById(R.id.announcement_description);
			viewHolder.announcementHolder.publishTime = (TextView) trace
					.findViewById(R.id.announcement_publish_time);
			viewHolder.announcementHolder.enrollCount = (TextView) trace
					.findViewById(R.id.enroll_count);
			viewHolder.announcementHolder.commentCount = (TextView) trace
					.findViewById(R.id.announcement_comment_count);
			viewHolder.announcementHolder.deleteBt = (ImageView) trace
					.findViewById(R.id.announcement_delete_bt);
			viewHolder.announcementHolder.editBt = (ImageView) trace
					.findViewById(R.id.announcement_edit_bt);
			viewHolder.announcementHolder.price = (TextView) trace
					.findViewById(R.id.announcement_price);
			viewHolder.announcementHolder.priceUnit = (TextView) trace
					.findViewById(R.id.announcement_price_unit);
			// The tag ties the holder to this row view, so the else branch can recover it without
			// repeating the lookups.
			trace.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) trace.getTag();
		}
		Map<String, Object> traceMap = (Map<String, Object>) getItem(position);
		// The type value is stored as a Double, so it is cast and compared as a number: 1.0 goes
		// to the dynamic binder, while 2.0 or any other number goes to the announcement binder. A
		// missing type throws a NullPointerException.
		if(((Double)traceMap.get("type")).doubleValue()==1) {//动态
			getDynamicLayOut(viewHolder, trace, parent, traceMap,position);
		} else {//通告
			getAnnouncementLayOut(viewHolder, trace, parent, traceMap,position);
		}
		return trace;
	}

	/**
	 * Callback the list owner can register to be told once a dynamic delete has been sent.
	 */
	interface OnDeleteDyanimcListener {
		public void refresh();
	}

	public void setDeleteDyamicListener(OnDeleteDyanimcListener listener) {
		this.listener = listener;
	}

	/**
	 * Stays null until setDeleteDyamicListener is called; the delete handler checks for null
	 * before calling it.
	 */
	private OnDeleteDyanimcListener listener;

	/**
	 * Fills the dynamic half of the row and hides the announcement half. Both visibilities are set
	 * on every bind because a recycled row may last have shown the other kind. Returns the same
	 * row view it was given.
	 */
	private View getDynamicLayOut(final ViewHolder viewHolder, View trace,
			ViewGroup parent, final Map<String, Object> traceMap,final int position) {
		viewHolder.dynamicHolder.dynamicLayout.setVisibility(View.VISIBLE);
		viewHolder.announcementHolder.annoucementLayout.setVisibility(View.GONE);
		Map<String, Object> user = (Map<String, Object>) traceMap.get("user");
		// The avatar path joins the user id, the medium icon pattern value and the icon name, all
		// read from the nested user map.
		String url = "http://www.app.example/facade/" + user.get("id")
				+ "/headPhoto/" + ImagePattern.Icon.M.getValue() + "/"
				+ user.get("icon");
		context.getBitmapUtils().display(viewHolder.dynamicHolder.icon, url);
		viewHolder.dynamicHolder.nickname.setText(((Map<String, Object>) traceMap
				.get("user")).get("nickName").toString());
		Map<String, Object> dynamicStatistics = (Map<String, Object>) traceMap
				.get("dynamicStatistics");
		// Counts arrive as Double and are shown as whole numbers, so 12.0 shows as 12 and any
		// fraction is cut off.
		viewHolder.dynamicHolder.praiseCount
				.setText(((Double) dynamicStatistics.get("praiseNum"))
						.intValue() + "");
		viewHolder.dynamicHolder.commentCount
				.setText(((Double) dynamicStatistics.get("commentNum"))
						.intValue() + "");

		// A video entry shows one cover image with a play icon centred over it in a FrameLayout;
		// ".png" is appended to the cover value, so a cover of abc loads abc.png.
		if(((Double)traceMap.get("dynamicType")).intValue()==DynamicType.VIDEO.getValue()) {
			// Old children are removed first because the photo container is reused across recycled
			// rows.
			viewHolder.dynamicHolder.photos.removeAllViews();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, context.getResources()
					.getDimensionPixelSize(
							R.dimen.trace_image_large_height));
		// The cover's width wraps its content while its height is fixed to the large image height.
		ImageView photo = generatePhoto(user,traceMap.get("cover")+".png", lp);
		FrameLayout layout = new FrameLayout(context);
		photo.setScaleType(ImageView.ScaleType.MATRIX);
		layout.addView(photo);
		FrameLayout.LayoutParams playParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		playParam.gravity = Gravity.CENTER;
		ImageView playIcon = new ImageView(context);
		playIcon.setImageResource(R.drawable.tv_play);
		playIcon.setLayoutParams(playParam);
		layout.addView(playIcon);
		viewHolder.dynamicHolder.photos.addView(layout);
		} else {
		// 图片内容
		List<Map<String, Object>> list = (List<Map<String, Object>>) traceMap
				.get("photoList");
		viewHolder.dynamicHolder.photos.removeAllViews();
		// A single photo is shown large with MATRIX scaling; two or more use the small size and
		// CENTER_CROP. An empty list also takes the small-size branch and adds nothing.
		if (list.size() == 1) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					context.getResources().getDimensionPixelSize(
							R.dimen.trace_image_large_width),
					context.getResources().getDimensionPixelSize(
							R.dimen.trace_image_large_height));
			ImageView photo = generatePhoto(user,list.get(0).get("name")
					.toString(), lp);
			photo.setScaleType(ImageView.ScaleType.MATRIX);
			viewHolder.dynamicHolder.photos.addView(photo);
		} else {
			// This one LayoutParams object is shared by every photo in the loop; generatePhoto
			// sets the same right margin on it each time.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					context.getResources().getDimensionPixelSize(
							R.dimen.trace_image_width),
					context.getResources().getDimensionPixelSize(
							R.dimen.trace_image_height));
			for (Map<String, Object> map : list) {
				ImageView photo = generatePhoto(user,map.get("name").toString(), lp);
				photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.dynamicHolder.photos.addView(photo);
			}
		}
		}
		// 文字描述
		if (traceMap.get("description") == null
				|| "".equals(traceMap.get("description").toString())) {
			// A null or empty description hides the text view, so no blank line takes space in the
			// row.
			viewHolder.dynamicHolder.description.setVisibility(View.GONE);
		} else {
			// Visibility is set back to VISIBLE because a recycled row may have hidden it.
			viewHolder.dynamicHolder.description.setVisibility(View.VISIBLE);
			viewHolder.dynamicHolder.description.setText(traceMap.get(
					"description").toString());
		}
		// 发布时间
		viewHolder.dynamicHolder.publishTime
				.setText(DateFormatUtil.dateFormat(traceMap.get("createtime")
						.toString()));
		// 删除按钮
		if (isMy) {
			// The click handler is rebound on every bind, so the dialog it opens always acts on
			// the entry this row currently shows.
			viewHolder.dynamicHolder.deleteBt
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The first tap creates the dialog against the parent Context and
							// inflates the choose layout through show(layout); later taps only
							// call show() on the same instance.
							if (dialog == null) {
								dialog = new CoolDialog(TraceAdepter.this.parent,
										R.style.Custom_Progress);
								dialog.show(R.layout.cool_discover_comment_choose);
							} else {
								dialog.show();
							}
							// The title text and the yes listener are reset on every open because
							// the one dialog serves dynamic and announcement deletes alike; the
							// new yes listener replaces the one left by the previous row.
							View panel = dialog.getPanel();
							((TextView) panel.findViewById(R.id.detail_delete_l))
									.setText(R.string.detail_delete_dynamic);
							final Button yesbt = (Button) panel
									.findViewById(R.id.detail_yes);
							yesbt.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									try {
										// The id is stored as a Double and sent as a long, so 42.0
										// is sent as 42.
										Double id = (Double) traceMap.get("id");
										long dynamicId = id.longValue();
										// deleteDynamic only queues the request. The dialog is
										// hidden and listener.refresh runs right away, before the
										// server replies, while the entry itself is dropped from
										// traces only in the response handler.
										deleteDynamic(dynamicId,traceMap);
										dialog.hide();
										if (listener != null) {
											listener.refresh();
										}
									} catch (Exception e) {
										Log.e("TraceAdapter", "删除评论出错", e);
									}
								}
							});
							Button nobt = (Button) panel
									.findViewById(R.id.detail_no);
							nobt.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.hide();
								}
							});
						}
					});
		} else {
			viewHolder.dynamicHolder.deleteBt.setVisibility(View.GONE);
		}
		// Touch, not click, drives row navigation: performClick runs on every event, but only
		// ACTION_UP starts the detail screen, passing the id as a long extra. Returning true
		// claims every touch event for this row.
		trace.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				view.performClick();
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent();
					intent.putExtra("dynamicId", ((Double)traceMap.get("id")).longValue());
					intent.setClass(context, DiscoverDetail.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
					break;
				default:
					break;
				}
				return true;
			}
		});
		return trace;
	}

	/**
	 * Builds one image view for a dynamic photo: it applies the right margin to the given params,
	 * attaches them, and starts loading from a path made of the user id, the medium dynamic
	 * pattern value and the photo name. If anything throws, the error is logged and null is
	 * returned.
	 */
	private ImageView generatePhoto(Map<String, Object> user,String photoName,LinearLayout.LayoutParams lp) {
		ImageView view = null;
		try {
			view = new ImageView(context);
			lp.rightMargin = context.getResources().getDimensionPixelSize(
					R.dimen.trace_image_marginright);
			view.setLayoutParams(lp);
			String imageUrl = "http://www.app.example/facade/"
					+ user.get("id") + "/dynamic/"
					+ ImagePattern.Dynamic.M.getValue() + "/" + photoName;
			context.getBitmapUtils().display(view, imageUrl);
		} catch (Exception e) {
			Log.e("tag", "fixGrid添加元素出错", e);
			view = null;
		}
		return view;
	}

	/**
	 * Fills the announcement half of the row and hides the dynamic half, mirroring
	 * getDynamicLayOut. It reads user, price, title, announcementtime, address, professionList,
	 * content, createtime and announcementStatistics from the map.
	 */
	private View getAnnouncementLayOut(final ViewHolder viewHolder, View trace,
			ViewGroup parent, final Map<String, Object> traceMap,final int position) {
		viewHolder.dynamicHolder.dynamicLayout.setVisibility(View.GONE);
		viewHolder.announcementHolder.annoucementLayout.setVisibility(View.VISIBLE);
		Map<String, Object> user = (Map<String, Object>) traceMap.get("user");
		String url = "http://www.app.example/facade/" + user.get("id")
				+ "/headPhoto/" + ImagePattern.Icon.M.getValue() + "/"
				+ user.get("icon");
		context.getBitmapUtils().display(viewHolder.announcementHolder.icon, url);
		viewHolder.announcementHolder.nickname.setText(((Map<String, Object>) traceMap
				.get("user")).get("nickName").toString());
		
		// A price of 0 shows the self-quote text and hides the unit; any other value, say 150.0,
		// shows 150 with the unit. The unit is made visible first so that a recycled row which hid
		// it shows it again.
		int price = ((Double)traceMap.get("price")).intValue();
		viewHolder.announcementHolder.price.setText(price==0?"自报价":price+"");
		viewHolder.announcementHolder.priceUnit.setVisibility(View.VISIBLE);
		if(price==0) viewHolder.announcementHolder.priceUnit.setVisibility(View.GONE);
		viewHolder.announcementHolder.title.setText(traceMap.get("title").toString());
		viewHolder.announcementHolder.startTime.setText((traceMap.get("announcementtime").toString()));
		viewHolder.announcementHolder.address.setText((traceMap.get("address").toString()));
		List<Map<String, Object>> list;
		// Tags are cleared before the null check, so an entry without professionList shows no tags
		// rather than those of a previous row.
		viewHolder.announcementHolder.flags.removeAllViews();
		if ((traceMap.get("professionList")) != null) {
			list = (List<Map<String, Object>>) traceMap.get("professionList");
			for (Map<String, Object> map : list) {
				// Each profession becomes a CoolProfession tag, with its right margin taken from
				// the profession padding dimension.
				CoolProfession professionView = new CoolProfession(context, map.get("name").toString(),1);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.profession_internal_padding);
				professionView.setLayoutParams(lp);
				viewHolder.announcementHolder.flags.addView(professionView);
			}
		}
		viewHolder.announcementHolder.description.setText(traceMap.get("content").toString());
		viewHolder.announcementHolder.publishTime
				.setText(DateFormatUtil.dateFormat(traceMap.get("createtime").toString()));
		Map<String, Object> announcementStatistics = (Map<String, Object>) traceMap.get("announcementStatistics");
		// The enroll count shows signNum and the comment count view shows visitNum, both cut to
		// whole numbers.
		viewHolder.announcementHolder.enrollCount.setText(((Double)announcementStatistics.get("signNum")).intValue()+"");
		viewHolder.announcementHolder.commentCount.setText(((Double)announcementStatistics.get("visitNum")).intValue()+"");
		
		if(isMy) {
			// Works like the dynamic delete button but with the announcement title text. The yes
			// handler does not call listener, and the row leaves the list only when the reply
			// contains "true".
			viewHolder.announcementHolder.deleteBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (dialog == null) {
						dialog = new CoolDialog(TraceAdepter.this.parent,
								R.style.Custom_Progress);
						dialog.show(R.layout.cool_discover_comment_choose);
					} else {
						dialog.show();
					}
					View panel = dialog.getPanel();
					((TextView) panel.findViewById(R.id.detail_delete_l))
							.setText(R.string.detail_delete_announcement);
					final Button yesbt = (Button) panel
							.findViewById(R.id.detail_yes);
					yesbt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
								Double id = (Double) traceMap.get("id");//删除
								long announcementId = id.longValue();
								deleteAnnouncement(announcementId, traceMap);
								dialog.hide();
						}
					});
					Button nobt = (Button) panel
							.findViewById(R.id.detail_no);
					nobt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.hide();
						}
					});
				}
			});
			
			// The button is disabled at once and the edit screen opens after a 200 ms delay, so a
			// second tap during that time does nothing. It is enabled again after the launch
			// attempt even if the launch threw, because the catch handles the error before
			// setClickable(true) runs.
			viewHolder.announcementHolder.editBt.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(final View view) {
					view.setClickable(false);
					// The Handler is created on the thread that runs the click, the main thread,
					// so the delayed runnable runs there too.
					Handler handle = new Handler();
					handle.postDelayed(new Runnable() {		
						@Override
						public void run() {
							try {
								Intent intent=new Intent();
								intent.setClass(context, AnnounceMentPublish.class);
								intent.putExtra("announcementId", ((Double)traceMap.get("id")).longValue());
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								view.getContext().startActivity(intent);
							} catch(Exception e) {
								Log.e("TraceAdapter", "启动编辑页面出错", e);
							}	
							view.setClickable(true);
						}
					}, 200);
				}
			});
		} else {
			// Entries that are not the user's own hide both buttons.
			viewHolder.announcementHolder.deleteBt.setVisibility(View.GONE);
			viewHolder.announcementHolder.editBt.setVisibility(View.GONE);
		}
		trace.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				view.performClick();
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Intent intent = new Intent();
					// Only the id is set on the Announcement passed to the detail screen, so the
					// receiver gets an otherwise empty object under the announcement key.
					Double id = (Double) traceMap.get("id");
					Bundle bundle = new Bundle();
					Announcement announcement = new Announcement();
					announcement.setId(id.longValue());
					bundle.putSerializable("announcement", announcement);
					intent.putExtras(bundle);
					intent.setClass(context, AnnouncementDetail.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
					break;
				default:
					break;
				}
				return true;
			}
		});
		return trace;
	}

	/**
	 * Posts the saved user id and the entry id as form parameters through the application's
	 * request queue. A response counts as success when it contains "true" anywhere; the same map
	 * is then removed from traces and the list redrawn. A network error only shows a toast.
	 */
	private void deleteDynamic(final long dynamicId, final Map<String, Object> trace) {
		String url = "http://www.app.example/facade/deleteDynamic.do";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							if (result.indexOf("true") != -1) {
								// Removal goes by the map, not by position, so it still finds the
								// entry if positions shifted while the request was in flight.
								traces.remove(trace);
								notifyDataSetChanged();
							}
						} catch (Exception e) {
							Log.e("TraceAdapter", "删除评论出错", e);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast toast = Toast.makeText(context,
								R.string.network_exception,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", context.getSavedUserId());
				params.put("id", dynamicId + "");
				return params;
			}
		};
		context.addQueue(postRequest);
	}
	
	/**
	 * Same request flow as deleteDynamic, aimed at the announcement delete path; here the response
	 * handler has no try block.
	 */
	private void deleteAnnouncement(final long announcementId, final Map<String, Object> trace) {
		String url = "http://www.app.example/facade/deleteAnnouncement.do";
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
							if (result.indexOf("true") != -1) {
								traces.remove(trace);
								notifyDataSetChanged();
							}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast toast = Toast.makeText(context,
								R.string.network_exception,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", context.getSavedUserId());
				params.put("id", announcementId + "");
				return params;
			}
		};
		context.addQueue(postRequest);
	}
	/**
	 * One holder per row keeps both sub-holders, since a row inflated for one kind may later be
	 * bound to the other.
	 */
	private final class ViewHolder {
		private DynamicHolder dynamicHolder;
		private AnnouncementHolder announcementHolder;
	}

	private final class DynamicHolder {
		private LinearLayout dynamicLayout;
		private RoundImageView icon;
		private TextView nickname;
		private CoolAutoWapper photos;
		private TextView praiseCount;
		private TextView commentCount;
		private TextView description;
		private TextView publishTime;
		private ImageView deleteBt;
	}

	private final class AnnouncementHolder {
		private LinearLayout annoucementLayout;
		private RoundImageView icon;
		private TextView nickname;
		private TextView title;
		private TextView startTime;
		private TextView address;
		private LinearLayout flags;
		private TextView description;
		private TextView publishTime;
		private TextView enrollCount;
		private TextView commentCount;
		private ImageView deleteBt;
		private ImageView editBt;
		private TextView price;
		private TextView priceUnit;
	}
}
