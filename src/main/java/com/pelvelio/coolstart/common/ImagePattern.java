/*
 * Two enums of image variant codes, one for Icon and one for Dynamic images. Each has constants L
 * and M, and getValue returns the letter "l" or "m" set by the constructor.
 */
package com.pelvelio.coolstart.common;

public class ImagePattern {

    /**
     * 头像模板
     */
    public static enum Icon{
        //大图
        L("l"),
        //小图
        M("m");
        
        private String value;
        
        private Icon(String partten){
            this.value=partten;
        }

        public String getValue() {
            return value;
        }
    }
    
    /**
     * 动态模板
     */
    public static enum Dynamic{
        //大图
        L("l"),
        //中图
        M("m");
        
        private String value;
        
        private Dynamic(String partten){
            this.value=partten;
        }

        public String getValue() {
            return value;
        }
    }
}
