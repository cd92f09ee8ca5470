/*
 * Pairs one key, made of a package id and a jurisdiction such as "games-international", with its
 * download URL. XSellLocalDatasource matches lookups against that key by substring.
 */
package domain.xsell;

public class XsellData {
    private String appJurisdiction;
    private String url;

    public XsellData() {
    }

    public XsellData(String appJurisdiction, String url) {
        this.appJurisdiction = appJurisdiction;
        this.url = url;
    }

    public String getAppJurisdiction() {
        return appJurisdiction;
    }

    public void setAppJurisdiction(String appJurisdiction) {
        this.appJurisdiction = appJurisdiction;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
