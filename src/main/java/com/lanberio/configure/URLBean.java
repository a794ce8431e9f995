/*
 * Holds a URL and its weight as two public mutable strings, with value equality over both fields
 * and a hash equal to the sum of the two field hashes.
 */
package com.lanberio.configure;

public class URLBean {
    public String url;
    public String weight;

    @Override
    public String toString() {
        return "URLBean{" +
                "url='" + url + '\'' +
                ", weight='" + weight + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        URLBean urlBean = (URLBean) o;
        // Both fields must be non-null here and in hashCode, since each is dereferenced directly.
        return url.equals(urlBean.url) && weight.equals(urlBean.weight);
    }

    @Override
    public int hashCode() {
        int result = url.hashCode();
        result = result + weight.hashCode();
        return result;
    }
}
