/*
 * Fetches a school's weekly menu from the server and caches it per week in a static map.
 * getBabyRepies posts the school id, week, token and an MD5 sign, then hands the response to
 * ParseJson. ParseJson splits the menu string into days and meals and stores the list under the
 * week key. Callers read the list from map afterwards; the int returned is only a status.
 */
package com.sydefen.babyinpalm.babyrecipes.dao;

import com.sydefen.babyinpalm.babyrecipes.entity.BabyRecipes;
import com.sydefen.babyinpalm.babyrecipes.entity.Repies;
import com.sydefen.babyinpalm.babyrecipes.util.BabyRecipesUtil;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.getMD5;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyRepiesDao {
    /**
     * Filled only by ParseJson after a successful parse, so a week that failed is requested again
     * on the next call.
     */
    public static Map<String, List<BabyRecipes>> map;

    /**
     * Returns 0 both when the week is already cached, with no request sent, and when the server
     * answers code 0 with data. Needs LoginDao.user to be set. Network and parse errors propagate
     * to the caller.
     */
    public static int getBabyRepies(String WeekInyear) throws IOException, JSONException, ParseException {
        if (map == null) map = new HashMap<>();
        if (map.get(WeekInyear) == null) {
            StringBuilder builder = new StringBuilder();
            builder.append("http://203.0.113.10/yunschool").append("/app/babyRecipes/appBabyRecipes");
            Map<String, String> parames = new HashMap<>();
            parames.put("school_id", LoginDao.user.getSchool().getId());
            parames.put("weekInyear", WeekInyear);
            parames.put("token", BabyInPalmApplication.getToken());
            // The sign is the MD5 of the request path with the base address removed, followed by
            // "?token=" and the token. The school id and the week are not part of it.
            parames.put("sign", getMD5.MD5Format(builder.toString().replaceAll("http://203.0.113.10/yunschool", "") + "?token=" + BabyInPalmApplication.getToken()));
            String content = OkHttp3Manager.getManager().postString(builder.toString(), parames);
            return ParseJson(content, WeekInyear);
        }
        return 0;
    }

    private static int ParseJson(String content, String WeekInyear) throws JSONException, ParseException {
        List<BabyRecipes> babyRecipesList = new ArrayList<>();
        JSONObject object = new JSONObject(content);
        // A non-zero code is returned unchanged and nothing is cached.
        int code = object.getInt("code");
        if (code == 0) {
            if (object.has("data")) {
                JSONObject data = object.getJSONObject("data");
                // Days are separated by "&" and meals by ";". For example, "rice;egg&noodles"
                // gives Sunday with breakfast rice and morning snack egg, then Monday with
                // breakfast noodles. String.split drops trailing empty parts, so a day ending in
                // ";" yields fewer meals.
                String[] item = data.getString("mS").split("&");
                // Day i takes date i from this list, so the list needs at least as many dates as
                // there are days.
                List<String> daytime = BabyRecipesUtil.getWeekList(data.getString("startTime"));
                for (int i = 0; i < item.length; i++) {
                    BabyRecipes babyRecipes = new BabyRecipes();
                    babyRecipes.setDate(daytime.get(i));
                    // Index 0 is Sunday and index 6 is Saturday.
                    switch (i) {
                        case 0:
                            babyRecipes.setWeeks("星期日");
                            break;
                        case 1:
                            babyRecipes.setWeeks("星期一");
                            break;
                        case 2:
                            babyRecipes.setWeeks("星期二");
                            break;
                        case 3:
                            babyRecipes.setWeeks("星期三");
                            break;
                        case 4:
                            babyRecipes.setWeeks("星期四");
                            break;
                        case 5:
                            babyRecipes.setWeeks("星期五");
                            break;
                        case 6:
                            babyRecipes.setWeeks("星期六");
                            break;
                    }
                    String[] dayone = item[i].split(";");
                    List<Repies> repiesList = new ArrayList<>();
                    for (int j = 0; j < dayone.length; j++) {
                        Repies repies = new Repies();
                        // Slots 0 to 4 are breakfast, morning snack, lunch, afternoon snack and
                        // dinner. Any later part keeps its content but gets no meal name.
                        switch (j) {
                            case 0:
                                repies.setTime("早餐");
                                break;
                            case 1:
                                repies.setTime("早加餐");
                                break;
                            case 2:
                                repies.setTime("午餐");
                                break;
                            case 3:
                                repies.setTime("午加餐");
                                break;
                            case 4:
                                repies.setTime("晚餐");
                                break;
                        }
                        repies.setContent(dayone[j]);
                        repiesList.add(repies);
                    }
                    babyRecipes.setRepies(repiesList);
                    babyRecipesList.add(babyRecipes);
                }
                map.put(WeekInyear, babyRecipesList);
            } else {
                // A success code without a "data" field returns 1 and caches nothing.
                return 1;
            }
        }
        return code;
    }
}
