// Stand-in for the AMap search SDK's PoiSearch: keyword + city search, paged, over the place list
// places.txt shipped next to this class (stubs/resources), answered on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        /**
         * Nothing sets pageNum, so it stays 0 and every search returns only the first page; the
         * SDK's Query has setPageNum for the later pages.
         */
        private int pageNum = 0; // pages count from 0

        /** city: a city code ("010"), city name ("北京" / "北京市") or adcode; empty searches every city. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        boolean matchesText(PoiItem p) {
            return keyword == null || keyword.length() == 0
                    || p.getTitle().contains(keyword) || p.getSnippet().contains(keyword);
        }

        boolean matchesCategory(PoiItem p) {
            return category == null || category.length() == 0 || p.getTypeDes().contains(category);
        }

        boolean matchesCity(PoiItem p) {
            return city == null || city.length() == 0 || city.equals(p.getCityCode())
                    || city.equals(p.getAdCode()) || p.getCityName().startsWith(city);
        }
    }

    private static final int CODE_OK = 0;
    private static final int CODE_ERROR = 1;
    private static List<PoiItem> places;

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        // The context is ignored here; the SDK's PoiSearch sends the query to its online service
        // rather than to a local list.
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PoiItem> all;
                try {
                    all = loadPlaces();
                } catch (IOException e) {
                    if (listener != null) listener.onPoiSearched(null, CODE_ERROR);
                    return;
                }
                List<PoiItem> found = new ArrayList<PoiItem>();
                List<String> otherCities = new ArrayList<String>();
                for (PoiItem p : all) {
                    if (!q.matchesText(p) || !q.matchesCategory(p)) continue;
                    if (q.matchesCity(p)) {
                        found.add(p);
                    } else if (!otherCities.contains(p.getCityName())) {
                        otherCities.add(p.getCityName());
                    }
                }
                ArrayList<PoiItem> page = new ArrayList<PoiItem>();
                int from = q.pageNum * q.pageSize;
                for (int i = from; i >= 0 && i < found.size() && i < from + q.pageSize; i++) {
                    page.add(found.get(i));
                }
                if (!found.isEmpty()) otherCities.clear();
                if (listener != null) listener.onPoiSearched(new PoiResult(q, page, otherCities), CODE_OK);
            }
        });
    }

    /** Lines: id|name|address|province|provinceCode|city|cityCode|district|adCode|lat|lng|tel|type */
    private static synchronized List<PoiItem> loadPlaces() throws IOException {
        if (places != null) return places;
        InputStream in = PoiSearch.class.getResourceAsStream("places.txt");
        if (in == null) throw new IOException("places.txt not on the class path");
        List<PoiItem> list = new ArrayList<PoiItem>();
        BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.trim().length() == 0 || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                PoiItem p = new PoiItem(f[0], new LatLonPoint(Double.parseDouble(f[9]),
                        Double.parseDouble(f[10])), f[1], f[2]);
                p.setProvinceName(f[3]);
                p.setProvinceCode(f[4]);
                p.setCityName(f[5]);
                p.setCityCode(f[6]);
                p.setAdName(f[7]);
                p.setAdCode(f[8]);
                p.setTel(f[11]);
                p.setTypeDes(f[12]);
                list.add(p);
            }
        } finally {
            r.close();
        }
        places = list;
        return places;
    }
}
