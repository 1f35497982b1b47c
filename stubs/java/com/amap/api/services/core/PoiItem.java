// Stand-in for the AMap search SDK's PoiItem: one place of the POI search, passed between screens as a Parcelable.
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {

    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet; // address
    private String provinceName = "";
    private String provinceCode = "";
    private String cityName = "";
    private String cityCode = "";
    private String adName = "";
    private String adCode = "";
    private String tel = "";
    private String typeDes = "";

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public String getPoiId() { return poiId; }
    public LatLonPoint getLatLonPoint() { return latLonPoint; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public String getProvinceName() { return provinceName; }
    public String getProvinceCode() { return provinceCode; }
    public String getCityName() { return cityName; }
    public String getCityCode() { return cityCode; }
    public String getAdName() { return adName; }
    public String getAdCode() { return adCode; }
    public String getTel() { return tel; }
    public String getTypeDes() { return typeDes; }

    public void setProvinceName(String v) { provinceName = v; }
    public void setProvinceCode(String v) { provinceCode = v; }
    public void setCityName(String v) { cityName = v; }
    public void setCityCode(String v) { cityCode = v; }
    public void setAdName(String v) { adName = v; }
    public void setAdCode(String v) { adCode = v; }
    public void setTel(String v) { tel = v; }
    public void setTypeDes(String v) { typeDes = v; }

    // The shipped place list holds none of these: empty as for a place without them,
    // distance -1 because the search has no centre point.
    public String getDirection() { return ""; }
    public String getEmail() { return ""; }
    public String getPostcode() { return ""; }
    public String getWebsite() { return ""; }
    public int getDistance() { return -1; }
    public LatLonPoint getEnter() { return null; }
    public LatLonPoint getExit() { return null; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(poiId);
        out.writeParcelable(latLonPoint, flags);
        out.writeString(title);
        out.writeString(snippet);
        out.writeStringArray(new String[]{provinceName, provinceCode, cityName, cityCode,
                adName, adCode, tel, typeDes});
    }

    public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
        @Override
        public PoiItem createFromParcel(Parcel in) {
            PoiItem p = new PoiItem(in.readString(),
                    (LatLonPoint) in.readParcelable(LatLonPoint.class.getClassLoader()),
                    in.readString(), in.readString());
            String[] s = in.createStringArray();
            p.provinceName = s[0];
            p.provinceCode = s[1];
            p.cityName = s[2];
            p.cityCode = s[3];
            p.adName = s[4];
            p.adCode = s[5];
            p.tel = s[6];
            p.typeDes = s[7];
            return p;
        }

        @Override
        public PoiItem[] newArray(int size) {
            return new PoiItem[size];
        }
    };
}
