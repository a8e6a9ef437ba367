/*
 * Enum that gives each known file extension, plus the http and https prefixes, a category
 * constant; getMediaType classifies a string by matching substrings against these names. Matching
 * follows declaration order, so the image and video extensions are tried before the http entries,
 * and a media URL is classed by its extension rather than by its scheme.
 */
package com.syrovio.framework.media;

public enum MediaType {
    IMA_JPG(".jpg",MediaType.IMAGE_1),
    IMA_PNG(".png",MediaType.IMAGE_1),
    IMA_JPEG(".jpeg",MediaType.IMAGE_1),
    IMA_BMP(".bmp",MediaType.IMAGE_1),
    IMA_GIF(".gif",MediaType.IMAGE_1),
    VI_MP4(".mp4",MediaType.VIDEO_2),
    VI_3GP(".3gp",MediaType.VIDEO_2),
    VI_AVI(".avi",MediaType.VIDEO_2),
    VI_WMV(".wmv",MediaType.VIDEO_2),
    VI_RMVB(".rmvb",MediaType.VIDEO_2),
    VI_FLV(".flv",MediaType.VIDEO_2),
    VI_3U8(".m3u8",MediaType.VIDEO_2),
    VI_TS(".ts",MediaType.VIDEO_2),
    VI_MOV(".mov",MediaType.VIDEO_2),
    VI_M4V(".m4v",MediaType.VIDEO_2),
    VI_M2V(".m2v",MediaType.VIDEO_2),
    VI_MKV(".mkv",MediaType.VIDEO_2),
    VI_MPG(".mpg",MediaType.VIDEO_2),
    VI_RM(".rm",MediaType.VIDEO_2),
    VI_NDIVX(".ndivx",MediaType.VIDEO_2),
    VI_DIVX(".divx",MediaType.VIDEO_2),
    VI_F4V(".f4v",MediaType.VIDEO_2),
    VI_ASF(".asf",MediaType.VIDEO_2),
    VI_RAM(".ram",MediaType.VIDEO_2),
    VI_V8(".v8",MediaType.VIDEO_2),
    VI_SWF(".swf",MediaType.VIDEO_2),
    VI_ASX(".asx",MediaType.VIDEO_2),
    VI_RA(".ra",MediaType.VIDEO_2),

    HTML_HTTP("http",MediaType.HTML_3),
    HTML_HTTPS("https",MediaType.HTML_3),

    OTHER_TEXT("",MediaType.OTHER_4),

    ;


    MediaType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    private String name;
    private int type;

    /**
     * These are compile-time constants, which is why the enum constants above can read them before
     * their declaration; a non-constant initializer would leave them at 0 inside the enum
     * constructors.
     */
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
        // Uses contains, not a suffix test: ".rmvb" is listed before ".rm", so "a.rmvb" maps to
        // VI_RMVB; a null url throws NullPointerException.
        for (MediaType media : values()) {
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
