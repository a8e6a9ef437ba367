package com.syrovio.framework.media;

/**
 * Declaration order matters because getMediaType returns the first entry whose name occurs
 * anywhere in the url.
 */
public enum MediaType {
    IMA_JPG(".jpg",1),
    IMA_PNG(".png",1),
    IMA_JPEG(".jpeg",1),
    IMA_BMP(".bmp",1),
    IMA_GIF(".gif",1),
    VI_MP4(".mp4",2),
    VI_3GP(".3gp",2),
    VI_AVI(".avi",2),
    VI_WMV(".wmv",2),
    VI_RMVB(".rmvb",2),
    VI_FLV(".flv",2),
    VI_3U8(".m3u8",2),
    VI_TS(".ts",2),
    VI_MOV(".mov",2),
    VI_M4V(".m4v",2),
    VI_M2V(".m2v",2),
    VI_MKV(".mkv",2),
    VI_MPG(".mpg",2),
    VI_RM(".rm",2),
    VI_NDIVX(".ndivx",2),
    /**
     * The longer names come before the shorter ones they contain: RMVB before RM, RAM before RA,
     * NDIVX before DIVX. So a url with ".rmvb" is reported as VI_RMVB, not VI_RM.
     */
    VI_DIVX(".divx",2),
    VI_F4V(".f4v",2),
    VI_ASF(".asf",2),
    VI_RAM(".ram",2),
    VI_V8(".v8",2),
    VI_SWF(".swf",2),
    VI_ASX(".asx",2),
    VI_RA(".ra",2),

    HTML_HTTP("http",3),
    HTML_HTTPS("https",3),

    OTHER_TEXT("",4),

    ;


    MediaType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    private String name;
    private int type;

    public static final int IMAGE_1 = 1;    //图片
    public static final int VIDEO_2 = 2;    //视频
    public static final int HTML_3 = 3;    //html
    public static final int OTHER_4 = 4;    //文字

    /**
     * 返回第一个名称包含在url中的类型，都不匹配时返回OTHER_TEXT
     *
     * @param url
     */
    public static MediaType getMediaType(String url) {
        // A null url throws NullPointerException at contains.
        MediaType[] mt = MediaType.values();
        for (MediaType media : mt) {
            if (url.contains(media.getName())) {
                return media;
            }
        }
        return OTHER_TEXT;
    }


    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

}
