/*
 * A plain mutable holder for one app entry. It holds an identifier, icon and banner links, a
 * description and a display name. The constructor sets all of them, and each one can be replaced
 * later through its setter.
 */
package cpp.smartapp.promote.modder;

public class MoreApp {
    private String pkm;
    private String linkIcon;
    private String des;
    private String linkBanner;
    private String name;
    /**
     * The arguments follow the field order. All five are Strings, so swapped arguments still
     * compile.
     */
    public MoreApp(String pkm,String linkIcon,String des,String linkBanner,String name){
        this.pkm = pkm;
        this.linkIcon = linkIcon;
        this.des = des;
        this.linkBanner = linkBanner;
        this.name = name;
    }

    public String getPkm() {
        return pkm;
    }

    public void setPkm(String pkm) {
        this.pkm = pkm;
    }

    public String getLinkIcon() {
        return linkIcon;
    }

    public void setLinkIcon(String linkIcon) {
        this.linkIcon = linkIcon;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getLinkBanner() {
        return linkBanner;
    }

    public void setLinkBanner(String linkBanner) {
        this.linkBanner = linkBanner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
