/*
 * Holds one offer record as Gson fills it from JSON. Each field is bound to its JSON key through
 * @SerializedName, so Java names such as nameShort and offerId can differ from keys like
 * name_short and offerid. Gson sets the private fields by reflection, so the class needs no
 * setters and no constructor. Callers read values through the getters, and toString gives a
 * one-line dump for logs.
 */
package lastseen.io;

import com.google.gson.annotations.SerializedName;

public class OfferItem {
    // Define fields and their corresponding json keys as strings
    @SerializedName("adcopy")
    private String adcopy;

    /**
     * When the key is absent the field keeps its default, so a missing boosted reads as false.
     */
    @SerializedName("boosted")
    private boolean boosted;


    @SerializedName("country")
    private String country;

    @SerializedName("ctype")
    private String ctype;

    @SerializedName("description")
    private String description;

    @SerializedName("device")
    private String device;

    @SerializedName("epc")
    private String epc;

    @SerializedName("link")
    private String link;

    @SerializedName("name")
    private String name;

    @SerializedName("name_short")
    private String nameShort;

    /**
     * Gson reads the JSON number into an int. If the key is absent, offerId stays 0.
     */
    @SerializedName("offerid")
    private int offerId;

    /**
     * payout has no getter, so outside this class it is seen only through toString.
     */
    @SerializedName("payout")
    private float payout;

    @SerializedName("picture")
    private String picture;

    @Override
    public String toString() {
        // Prints every field, including payout, which no getter exposes. Null strings print as the
        // text null.
        return "OfferItem{" +
                "adcopy='" + adcopy + '\'' +
                ", boosted=" + boosted +
                ", country='" + country + '\'' +
                ", ctype='" + ctype + '\'' +
                ", description='" + description + '\'' +
                ", device='" + device + '\'' +
                ", epc='" + epc + '\'' +
                ", link='" + link + '\'' +
                ", name='" + name + '\'' +
                ", nameShort='" + nameShort + '\'' +
                ", offerId=" + offerId +
                ", payout='" + payout + '\'' +
                ", picture='" + picture + '\'' +
                '}';
    }


    // Getters for fields


    public String getAdcopy() {
        return adcopy;
    }

    public boolean isBoosted() {
        return boosted;
    }


    public String getCountry() {
        return country;
    }

    public String getCtype() {
        return ctype;
    }

    public String getDescription() {
        return description;
    }

    public String getDevice() {
        return device;
    }

    public String getEpc() {
        return epc;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getNameShort() {
        return nameShort;
    }

    public int getOfferId() {
        return offerId;
    }


    public String getPicture() {
        return picture;
    }
}
