/*
 * Returns a freshly built list of five templates for three photos, each holding three {width,
 * height} pairs, one per photo slot; every call creates new arrays, so a caller can change the
 * result without affecting later calls.
 */
package com.pelvelio.coolstart.myspace.modelcard;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板三的尺寸
 */
public class ModelCarSize {
    /*
        这是一个二维数组，第一维表示需要获取照片的数字，第二维表示该照片的长与宽；
     */
    public static List<double[][]> getThreePictureSize(){
        List<double[][]> threePicture = new ArrayList<>();
        double[][] threePicture_01 = {{319,209},{157,120},{157,120}};//第一个模板
        double[][] threePicture_02 = {{159.5,209},{391,120},{159.5,209}};//第二个模板
        double[][] threePicture_03 = {{306,209},{391,120},{85,209}};//第三个模板
        double[][] threePicture_04 = {{159,109},{319,220},{159,109}};//第四个模板
        double[][] threePicture_05 = {{220,319},{109,159},{109,159}};//第五个模板
        threePicture.add(threePicture_01);
        threePicture.add(threePicture_02);
        threePicture.add(threePicture_03);
        threePicture.add(threePicture_04);
        threePicture.add(threePicture_05);
        return threePicture;
    }

}
