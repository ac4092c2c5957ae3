/*
 * Holds the configuration that Gson builds from JSON: an item list under "items" and an integer
 * under "history_length". The three PostOCR lookups each scan the items in order and stop at the
 * first item whose screen equals "PostOCR", so a later duplicate is never reached. A null list or
 * no match gives false, the string "None" or null, depending on the method.
 */
package server;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Config {
    private static final String ACTION_POST_OCR = "PostOCR";

    @SerializedName("items")
    private List<ConfigItem> config;
    @SerializedName("history_length")
    private Integer historyLength;

    public List<ConfigItem> getConfigItems() {
        return config;
    }

    public boolean isTherePostOcr() {
        if (config == null) {
            return false;
        }
        for (ConfigItem item : config) {
            if (item.screen != null && item.screen.equals(ACTION_POST_OCR)) {
                return true;
            }
        }
        return false;
    }

    public String captionPostOcr() {
        if (config == null) {
            return "None";
        }
        for (ConfigItem item : config) {
            if (item.screen != null && item.screen.equals(ACTION_POST_OCR)) {
                // The caption can still be null if the matching item had no "bt_caption" key.
                return item.btCaption;
            }
        }
        return "None";
    }

    public ConfigItem getPostOcr(){
        if(config == null){ return null; }

        for (ConfigItem item : config) {
            if (item.screen != null && item.screen.equals(ACTION_POST_OCR)) {
                return item;
            }
        }
        return null;
    }

    public Integer getHistoryLength(){
        return historyLength;
    }


    public static class ConfigItem{

        @SerializedName("screen")
        private String screen;
        @SerializedName("bt_caption")
        private String btCaption;
        @SerializedName("values")
        private List<ConfigOption> options;

        /**
         * Maps each option to its name in list order, e.g. values [{name:"A"},{name:"B"}] gives
         * {"A","B"}; the item must carry a "values" list, because options.size() is read directly.
         */
        public String[] getOptions(){
            String[] opt = new String[options.size()];
            for(int i = 0; i < options.size(); i++){
                opt[i] = options.get(i).getName();
            }
            return opt;
        }

        public String getCaption() {
            return btCaption;
        }

        public String getScreen() {
            return screen;
        }
    }

    public static class ConfigOption{

        private String name;
        public String getName(){ return name; }

    }
}
