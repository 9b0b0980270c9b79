/*
 * Holds a name and URL pair in public mutable fields with getters.
 */
package com.raltatia;

public class Endpoint {

    public String name;
    public String url;


    public Endpoint(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public String toString() {
        // For name a and url b this builds Endpoint{name='a', url='b'}; a null field prints as
        // null.
        final StringBuilder sb = new StringBuilder("Endpoint{");
        sb.append("name='").append(name).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
