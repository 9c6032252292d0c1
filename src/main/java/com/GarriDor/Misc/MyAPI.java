/*
 * Builds GET requests to one fixed server for user sync, favourite upload and download, and book,
 * volume and keyword lookups. Each method returns the raw response stream from the shared
 * SoraConnection for the caller to parse. User values come from UserSP, and favourites come from
 * FavouriteDB.
 */
package com.GarriDor.Misc;

import android.content.Context;

import com.GarriDor.Bean.BookBean;
import com.GarriDor.DataBase.FavouriteDB;
import com.GarriDor.SP.UserSP;
import com.BelvaTix.Connection.SoraConnection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class MyAPI {
    private static MyAPI Instance;
    private static final String ServerUrl = "http://garridor.example/api/v5/";
    private static SoraConnection SCInstance;

    private MyAPI() {
        SCInstance = SoraConnection.GetInstance();
    }

    /**
     * The method is synchronized, so concurrent first calls create only one instance; the
     * constructor also fills the static SCInstance that every request uses.
     */
    public synchronized static MyAPI GetInstance() {
        if (Instance == null) Instance = new MyAPI();
        return Instance;
    }

    public InputStream SyncUser(Context mContext) throws IOException {
        UserSP USInstance = UserSP.GetInstance(mContext);

        // Only Nick is encoded, and it is encoded twice; for example, a space becomes "+" and then
        // "%2B", so the server must decode twice.
        String Url = ServerUrl + "SyncUser?UID=" + USInstance.getUID() +
                "&Avatar=" + USInstance.getAvatar() + "&TencentID=" + USInstance.getTencentID() +
                "&Nick=" + URLEncoder.encode(URLEncoder.encode(USInstance.getNick(), "UTF-8"), "UTF-8");

        return SCInstance.Get(new URL(Url)).getInputStream();
    }

    public InputStream UploadFavourite(Context mContext) throws IOException {
        UserSP USInstance = UserSP.GetInstance(mContext);
        List<BookBean> BBArray = FavouriteDB.GetInstance(mContext).Select("", null);

        // Joins book IDs with ";", giving "7;12;" for IDs 7 and 12; the trailing separator is cut
        // below.
        String IDArray = "";
        for (int i = 0; i < BBArray.size(); i++) {
            IDArray += BBArray.get(i).getBookID() + ";";
        }

        // For an empty favourites list, the ternary sends FavouriteID with an empty value instead
        // of calling substring with -1.
        String Url = ServerUrl + "UploadFavourite?UID=" + USInstance.getUID() +
                "&FavouriteID=" + (IDArray.length() > 0 ? IDArray.substring(0, IDArray.length() - 1) : "");

        return SCInstance.Get(new URL(Url)).getInputStream();
    }

    public InputStream DownloadFavourite(Context mContext) throws IOException {
        UserSP USInstance = UserSP.GetInstance(mContext);

        String Url = ServerUrl + "DownloadFavourite?UID=" + USInstance.getUID();

        return SCInstance.Get(new URL(Url)).getInputStream();
    }

    public InputStream SelectBookByIndex(String Index) throws IOException {
        return SCInstance.Get(new URL(ServerUrl + "SelectBookByIndex?Index=" + Index)).getInputStream();
    }

    public InputStream SelectBookByBookID(String BookID) throws IOException {
        return SCInstance.Get(new URL(ServerUrl + "SelectBookByBookID?BookID=" + BookID)).getInputStream();
    }

    public InputStream SelectVolumeByBookID(String BookID) throws IOException {
        return SCInstance.Get(new URL(ServerUrl + "SelectVolumeByBookID?BookID=" + BookID)).getInputStream();
    }

    public InputStream SelectBookByKeyWord(String KeyWord) throws IOException {
        // Double encoding here matches SyncUser's Nick, so the server reads the keyword after two
        // decodes.
        KeyWord = URLEncoder.encode(URLEncoder.encode(KeyWord, "UTF-8"), "UTF-8");
        return SCInstance.Get(new URL(ServerUrl + "SelectBookByKeyWord?KeyWord=" + KeyWord)).getInputStream();
    }

    public InputStream SelectBookBySpecialID(String SpecialID) throws IOException {
        return SCInstance.Get(new URL(ServerUrl + "SelectBookBySpecialID?SpecialID=" + SpecialID)).getInputStream();
    }
}
