/*
 * Orders URL entries by numeric weight, highest first, parsing each weight string at every
 * comparison. main builds six entries with weights 0 to 50 and prints them after sorting, so 50
 * comes first.
 */
package com.lanberio.util;

import com.lanberio.configure.URLBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortUtil {

    public static void sort(ArrayList<URLBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        Collections.sort(list, new Comparator<URLBean>() {
            @Override
            public int compare(URLBean lhs, URLBean rhs) {
                int flag = 0;
                int weight1 = parseWeight(lhs);
                int weight2 = parseWeight(rhs);
                // Comparing explicitly rather than subtracting keeps Integer.MIN_VALUE from
                // overflowing. Equal weights return 0, and Collections.sort is stable, so entries
                // with equal weights keep their order.
                if (weight1 > weight2) {
                    flag = -1;
                } else if (weight1 < weight2) {
                    flag = 1;
                }
                return flag;
            }
        });
    }

    private static int parseWeight(URLBean bean) {
        try {
            return Integer.parseInt(bean.weight);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // An unparsable or null weight sorts after every valid one.
            return Integer.MIN_VALUE;
        }
    }

    public static void main(String[] args) {
        ArrayList<URLBean> urlBeen = new ArrayList<URLBean>();
        for (int i = 0; i < 6; i++) {
            URLBean bean = new URLBean();
            bean.url = "www";
            bean.weight = i * 10 + "";
            urlBeen.add(bean);
        }

        sort(urlBeen);
        System.out.println(urlBeen);
    }
}
