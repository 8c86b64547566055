/*
 * Holds the picker's title and its default province and city names, all empty until set. The
 * Builder sets only the title. The default names are set on the built object through its setters.
 * When a name matches no entry, the picker falls back to the first one.
 */
package com.quataro.base.lljjcoder.citywheel;

/**
 * What the city picker shows: its title and the province and city selected when it opens.
 */
public class CityConfig {
    private String title = "";
    private String defaultProvinceName = "";
    private String defaultCityName = "";

    public String getTitle() {
        return title;
    }

    public String getDefaultProvinceName() {
        return defaultProvinceName;
    }

    public void setDefaultProvinceName(String defaultProvinceName) {
        this.defaultProvinceName = defaultProvinceName;
    }

    public String getDefaultCityName() {
        return defaultCityName;
    }

    public void setDefaultCityName(String defaultCityName) {
        this.defaultCityName = defaultCityName;
    }

    public static class Builder {
        private String title = "";

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public CityConfig build() {
            CityConfig config = new CityConfig();
            config.title = title;
            return config;
        }
    }
}
