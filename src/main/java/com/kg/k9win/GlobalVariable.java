package com.kg.k9win;

/**
 * The site's fixed values: its web id, where the app says it logs in from, the public key the
 * login token is encrypted with (Base64 X.509, RSA-2048; the site holds the private half), and
 * each currency's page on the site, to which the site language is appended.
 */
public class GlobalVariable {
    private final String gweb_id = "1";
    private final String fromWhere = "android";
    private final String pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxhfwVAuyeTb+vw5V2Y+9D9E8saArm/lSiohtNn9ai9niCsVYHVLbGGDdEdMlgPro+s/gd7chuWK+piZBlQn/NXmjoceiwMMP7G2Ngka/ikjdKjNw55BwDh6Iw8pbeYlrZiVGBMVY9sqao1PK9OCIHyrjbLy6m1fEpH2BteUl4Iw08cNXsog0MjlZiKctJbq0q6kw9czULY8SS/TmsUHhJZIf4VSUDg9HAPzLyel8TF9iizIwf4xksNG1sWRxcA+dMk7Fdvpq75Q1cej598Ms/FTqn1kxq4JT7FT+pPZDgtuzpktrFRrVf/lK5hftpBW4N/4yo+wJKZf4eX6GaBEgCwIDAQAB";

    public String web_urlkh = "index.php?currency=USD&lang=";
    public String web_urlkr = "index.php?currency=KRW&lang=";
    public String web_urlid = "index.php?currency=IDR&lang=";
    public String web_urlmy = "index.php?currency=MMK&lang=";
    public String web_urlth = "index.php?currency=THB&lang=";
    public String web_urlnp = "index.php?currency=NPR&lang=";
    public String web_urlind = "index.php?currency=INR&lang=";
    public String web_urlvn = "index.php?currency=VND&lang=";

    public String getGweb_id() {
        return gweb_id;
    }

    public String getFromWhere() {
        return fromWhere;
    }

    public String getPubKey() {
        return pubKey;
    }
}
