/*
 * A Gson model of a banner response: a nested banner object with image_url and text. Field
 * initializers give empty defaults, so a key missing from the JSON yields an empty Banner or empty
 * strings rather than null.
 */
package banners;

import com.google.gson.annotations.SerializedName;

/**
 * A single promotional banner: its image and its text.
 */
public class BannerContent {
    @SerializedName("banner")
    private Banner banner = new Banner();

    public Banner getBanner() {
        return banner;
    }

    public static class Banner {
        @SerializedName("image_url")
        private String imageUrl = "";
        @SerializedName("text")
        private String text = "";

        public String getImageUrl() {
            return imageUrl;
        }

        public String getText() {
            return text;
        }
    }
}
