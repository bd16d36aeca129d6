/*
 * Calls the community server to load a person's or circle's profile, a page of topics for one of
 * them, a check-in, and profile edits, and parses each JSON reply into entities. Results land in
 * static fields (mcircle, circle, intCircles) that callers read once the returned code is 0, so
 * each successful call replaces what the last one left and concurrent calls share them. Most
 * requests carry the app token plus a sign, the MD5 of the endpoint path followed by ?token= and
 * the token; getSomeOneTopic sends neither. Every public method returns the reply's code field,
 * with 0 meaning success.
 */
package com.sydefen.babyinpalm.main.fragment.community.dao;

import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.dao.GetCommonDataDao;
import com.sydefen.babyinpalm.common.entity.Goods;
import com.sydefen.babyinpalm.common.entity.Notes;
import com.sydefen.babyinpalm.common.util.HttpUtilsWithSession;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.QiNiuUtil;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.sydefen.babyinpalm.main.fragment.community.entity.Circle;
import com.sydefen.babyinpalm.main.fragment.community.entity.IntCircle;
import com.sydefen.babyinpalm.main.fragment.community.entity.MCircle;
import com.sydefen.babyinpalm.userinfo.entity.User;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SomeOneDao {
    /**
     * Set by JsonCircle when a topic-type lookup returns code 0; otherwise it keeps the previous
     * circle, or null if none was ever loaded.
     */
    public static  Circle circle;
    /**
     * Set by JsonPerson on a successful person lookup, with the same keep-the-old-value rule on
     * failure.
     */
    public static  MCircle mcircle;
    /*
    * 获取个人或者圈子资料，type为topic时是圈子
    * */
    public static int GetSomeOne(String id, String type) throws IOException, JSONException {
        String site ="http://203.0.113.10/yunschool";
        String uri="/app/Community/getSomeInfo";
        String url=site+uri;
        Map<String,String> mapParam = new HashMap<>();
        // The sign is the MD5 of the path left after stripping site from url, giving for token abc
        // the text /app/Community/getSomeInfo?token=abc; site is used as a regex there, but its
        // only special characters are dots, which still match themselves.
        mapParam.put("token", BabyInPalmApplication.getToken());
        /*
       * 签名规则：接口路径+?token=令牌 做MD5
       * */
        mapParam.put("sign", getMD5.MD5Format(
                url.replaceAll(site,"")+"?token=" + BabyInPalmApplication.getToken()
        ));
        mapParam.put("id", id);
        mapParam.put("type", type);
        String result = OkHttp3Manager.getManager().postString(url, mapParam);
        int ret;
        // Only the exact value topic, compared case-sensitively, is parsed as a circle; any other
        // type is parsed as a person profile.
        if(type.equals("topic")){
            ret=JsonCircle(result);
        }else{
            ret=JsonPerson(result);
        }
        return ret;
    }
    /*
    * 请求成功后的数据解析
    * */
    private static int JsonPerson(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code=jsonObject.getInt("code");
        if (code == 0) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String id = dataObject.getString("id");
            String name = dataObject.getString("name");
            String decribe = dataObject.getString("decribe");
            String picurl = dataObject.getString("picurl");
            String picScaleUrl = dataObject.getString("picScaleUrl");
            String topicNum = dataObject.getString("topicNum");
            String personsNum = dataObject.getString("personsNum");
            String fans = dataObject.getString("fans");
            String pointsCom = dataObject.getString("pointsCom");
            String pointsOther = dataObject.getString("pointsOther");
            String topicsCom = dataObject.getString("topicsCom");
            String topicsOther = dataObject.getString("topicsOther");
            String tipOffedNum = dataObject.getString("tipOffedNum");
            String accountStatus = dataObject.getString("accountStatus");
            mcircle=new MCircle();
            mcircle.setId(id);
            mcircle.setDecribe(decribe);
            mcircle.setName(name);
            mcircle.setPicScaleUrl(picScaleUrl);
            mcircle.setPicurl(picurl);
            mcircle.setTopicNum(topicNum);
            mcircle.setPersonsNum(personsNum);
            mcircle.setFans(fans);
            mcircle.setPointsCom(pointsCom);
            mcircle.setPointsOther(pointsOther);
            mcircle.setTopicsCom(topicsCom);
            mcircle.setTopicsOther(topicsOther);
            mcircle.setTipOffedNum(tipOffedNum);
            mcircle.setAccountStatus(accountStatus);
        }
        return (code);
    }

    /**
     * Holds the topics parsed by the latest ParseJson call; it is created on first use and cleared
     * at the start of every later call, so a failed request leaves it empty.
     */
    public static List<IntCircle> intCircles;
    /*
 * 请求成功后的数据解析
 * */
    private static int JsonCircle(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code=jsonObject.getInt("code");
        if (code == 0) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            circle=new Circle();
            String id = dataObject.getString("id");
            String idType = dataObject.getString("idType");
            String name = dataObject.getString("name");
            String detail = dataObject.getString("detail");
            String picScaleUrl = dataObject.getString("picScaleUrl");
            String topicNum = dataObject.getString("topicNum");
            String concernNum = dataObject.getString("concernNum");
            String interactionNum = dataObject.getString("interactionNum");
            String signNum = dataObject.getString("signNum");
            String creatorId = dataObject.getString("creatorId");
            String creatorName = dataObject.getString("creatorName");
            String createType = dataObject.getString("createType");
            circle.setTitle(result);
            circle.setId(id);
            circle.setIdType(idType);
            circle.setName(name);
            circle.setDetail(detail);
            circle.setPicScaleUrl(picScaleUrl);
            circle.setTopicNum(topicNum);
            circle.setConcernNum(concernNum);
            circle.setInteractionNum(interactionNum);
            circle.setSignNum(signNum);
            circle.setCreatorId(creatorId);
            circle.setCreatorName(creatorName);
            circle.setCreateType(createType);
        }
        return (code);
    }
    /*
    * 请求个人或者圈子的10条话题数据
    * 0：获取数据功能正常
    * */
    public static int getSomeOneTopic(int ref, String time,String type,String id) throws IOException, JSONException {
        StringBuilder buffer=new StringBuilder();
        buffer.append("http://203.0.113.10/yunschool");
        buffer.append("/app/community/"+"getSome");
        Map<String,String> mapParam = new HashMap<>();
        mapParam.put("time", time);
        mapParam.put("count","10");
        mapParam.put("ref",ref+"");
        mapParam.put("type",type);
        mapParam.put("id",id);
        String result = OkHttp3Manager.getManager().postString(buffer.toString(), mapParam);
        return ParseJson(result);
    }

    /**
     * Each array entry becomes one IntCircle with its author, an optional good and an optional
     * list of notes; a missing required key throws JSONException and leaves intCircles holding the
     * entries added so far.
     */
    private static int ParseJson(String result) throws JSONException, IOException {
        if (intCircles == null) {
            intCircles = new ArrayList<>();
        }else{
            intCircles.clear();
        }
        JSONObject jsonObject = new JSONObject(result);
        int code=jsonObject.getInt("code");
        if (code == 0) {
            JSONArray data = jsonObject.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                IntCircle intCircle = new IntCircle();
                JSONObject data_object = data.getJSONObject(i);
                String id=data_object.getString("id");
                String ct=data_object.getString("content");
                String url=data_object.getString("url");
                String url_scale=data_object.getString("url_scale");
                String time=data_object.getString("time");
                String topicid=data_object.getString("topicid");
                String topicname=data_object.getString("topicname");
                String toped=data_object.getString("toped");
                String tip_offed_status=data_object.getString("tipoffedstatus");
                JSONObject user=data_object.getJSONObject("user");
                String userid=user.getString("id");
                String name=user.getString("name");
                String phone=user.getString("phone");
                String picScaleUrl=user.getString("picScaleUrl");
                intCircle.setTip_offed_status(tip_offed_status);
                intCircle.setId(id);
                intCircle.setContent(ct);
                intCircle.setUrl(url);
                intCircle.setUrl_scale(url_scale);
                intCircle.setTime(time);
                intCircle.setTopicid(topicid);
                intCircle.setTopicname(topicname);
                intCircle.setToped(toped);
                intCircle.setUserId(userid);
                intCircle.setAuthor(name);
                intCircle.setPhone(phone);
                intCircle.setIcon(picScaleUrl);
                // An item whose good reads as the text null gets no Goods object set; otherwise
                // size is read as an int and the other fields as strings.
                if(!data_object.getString("good").equals("null")){
                    JSONObject goodobject=data_object.getJSONObject("good");
                    Goods goods=new Goods();
                    goods.setSize(goodobject.getInt("size"));
                    goods.setUserName(goodobject.getString("userName"));
                    goods.setUrls(goodobject.getString("urls"));
                    goods.setId(goodobject.getString("id"));
                    intCircle.setGoodses(goods);
                }
                intCircle.setNotesize(data_object.getInt("noteSize"));
                // Notes are parsed only when notes does not read as [], so an empty array leaves
                // setNotes uncalled; each note's user picScalePath is stored as the User's
                // url_scale.
                if(!(data_object.getString("notes").equals("[]"))){
                    JSONArray notes=data_object.getJSONArray("notes");
                    List<Notes> notesList=new ArrayList<>();
                    for(int j=0;j<notes.length();j++){
                        Notes notes1=new Notes();
                        JSONObject items=notes.getJSONObject(j);
                        notes1.setId(items.getString("id"));
                        notes1.setConid(items.getString("conId"));
                        notes1.setContent(items.getString("content"));
                        notes1.setTime(items.getString("time"));
                        User users=new User();
                        JSONObject userjson=items.getJSONObject("user");
                        users.setId(userjson.getString("id"));
                        users.setRole(userjson.getString("role"));
                        users.setName(userjson.getString("name"));
                        users.setPhone(userjson.getString("phone"));
                        users.setUrl_scale(userjson.getString("picScalePath"));
                        notes1.setUser(users);
                        notesList.add(notes1);
                    }
                    intCircle.setNotes(notesList);
                }
                // getGoodStatus is called once per topic with its id, so a page of 10 topics means
                // 10 calls inside this parse.
                intCircle.setLoveStatus(GetCommonDataDao.getGoodStatus(intCircle.getId()));
                // Topics with toped equal to 1 go to the front; since each is inserted at index 0,
                // topped items A then B arriving in that order end up as B, A, followed by the
                // rest in reply order.
                if(intCircle.getToped().equals("1")){
                    intCircles.add(0,intCircle);
                }else {
                    intCircles.add(intCircle);
                }
            }
        }
        return (code);
    }

    /*
    * 签到
    * 0：签到成功
    * */
    public static Integer SignTopic(String id) throws IOException, JSONException {
        StringBuilder buffer=new StringBuilder();
        buffer.append("http://203.0.113.10/yunschool");
        buffer.append("/app/Community/sign");
        Map<String,String> mapParam = new HashMap<>();
        mapParam.put("topic_id", id);
        mapParam.put("token", BabyInPalmApplication.getToken());
        /*
     * 签名规则：接口路径+?token=令牌 做MD5
     * */
        mapParam.put("sign", getMD5.MD5Format(
                buffer.toString().replaceAll("http://203.0.113.10/yunschool","")+"?token=" + BabyInPalmApplication.getToken()
        ));
        String result = OkHttp3Manager.getManager().postString(buffer.toString(), mapParam);
        JSONObject jsonObject = new JSONObject(result);
        return jsonObject.getInt("code");
    }
    /*
* 编辑个人信息，成功后上传图片
* 0：成功
* */
    public static Integer EditPerson(List<File> files) throws IOException, JSONException {
        StringBuilder buffer=new StringBuilder();
        List<String> urluuid=new ArrayList<>();
        // One random 32-character hex key per file, UUID dashes removed, so key i names file i
        // both in the request and in the upload.
        for (int i=0;i<files.size();i++){
            urluuid.add(UUID.randomUUID().toString().replaceAll("-",""));
        }
        int code;
        String site="http://203.0.113.10/yunschool";
        String uri= "/app/Community/editPersonal/c";
        String url=site+uri;
        buffer.append(url);
        Map<String,String> mapParam = new HashMap<>();
        mapParam.put("token", BabyInPalmApplication.getToken());
        /*
     * 签名规则：接口路径+?token=令牌 做MD5
     * */
        mapParam.put("sign", getMD5.MD5Format(url.replaceAll(site,"")+"?token=" + BabyInPalmApplication.getToken()));
        // Both values are built by QiNiuUtil from the same key list.
        mapParam.put("picUrl",files.size()==0?"":QiNiuUtil.ListToString(urluuid));
        mapParam.put("picScaleUrl",files.size()==0?"":QiNiuUtil.ListToStringThum(urluuid));
        String result = OkHttp3Manager.getManager().postString(buffer.toString(), mapParam);
        // HttpUtilsWithSession.parseJson decides only whether to upload; the value returned comes
        // from JsonEditPerson re-reading code from the same reply.
        code= HttpUtilsWithSession.parseJson(result);
        if(code==0&&files.size()!=0){
            // One upload token is fetched and reused for every file, and the files go up one after
            // another; the method's result comes from the server reply, not from the uploads.
            String token = QiNiuUtil.getToken();
            for (int i=0;i<files.size();i++){
                BabyInPalmApplication.uploadManager.syncPut(
                        files.get(i), urluuid.get(i), token, null);
            }
        }
        return JsonEditPerson(result);
    }
    /*
 * 编辑个人信息解析数据
 * 0：成功
 * */
    private static Integer JsonEditPerson(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code=jsonObject.getInt("code");
        return (code);
    }

    /**
     * Sends the new description under the describe key, signed over
     * /app/Community/editPersonal/b?token= plus the token, and returns the reply's code through
     * JsonEditPerson.
     */
    public static Integer EditPersonDescribe(String decribe) throws IOException, JSONException {
        StringBuilder buffer=new StringBuilder();
        buffer.append("http://203.0.113.10/yunschool");
        buffer.append("/app/Community/editPersonal/b");
        Map<String,String> mapParam = new HashMap<>();
        mapParam.put("token", BabyInPalmApplication.getToken());
        /*
     * 签名规则：接口路径+?token=令牌 做MD5
     * */
        mapParam.put("sign", getMD5.MD5Format(buffer.toString().replaceAll("http://203.0.113.10/yunschool","")+"?token=" + BabyInPalmApplication.getToken()));
        mapParam.put("describe",decribe);
        String result = OkHttp3Manager.getManager().postString(buffer.toString(), mapParam);
        return JsonEditPerson(result);
    }
}
