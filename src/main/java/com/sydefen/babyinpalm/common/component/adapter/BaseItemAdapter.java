/*
 * Binds each CommonBaseData entry of a feed to one row: author, avatar, text, time, signature,
 * role badge, image grid, likes and comments. Row taps go back to the hosting screen through
 * TransImageDataListener. The int type says which feed the rows belong to; it changes who may
 * delete an entry and which server path a like toggle posts to. A like tap posts on an RxJava io
 * thread and reads the returned code there. Back on the main thread it updates the entry's Goods,
 * puts the entry back into the shared dataList and saves that list to cache. listopen records
 * which rows have their comment panel expanded, so that getView can restore the panel when a row
 * view is reused.
 */
package com.sydefen.babyinpalm.common.component.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.component.BabyInPalmApplication;
import com.sydefen.babyinpalm.common.component.viewholder.CommonDataViewHolder;
import com.sydefen.babyinpalm.common.dao.GetCommonDataDao;
import com.sydefen.babyinpalm.common.dao.LoginDao;
import com.sydefen.babyinpalm.common.entity.CommonBaseData;
import com.sydefen.babyinpalm.common.entity.Goods;
import com.sydefen.babyinpalm.common.entity.ImageData;
import com.sydefen.babyinpalm.common.entity.ImageListData;
import com.sydefen.babyinpalm.common.listener.TransImageDataListener;
import com.sydefen.babyinpalm.common.util.FormatSendMessageTime;
import com.sydefen.babyinpalm.common.util.GetCommonDataUtil;
import com.sydefen.babyinpalm.common.util.GetDefaultImg;
import com.sydefen.babyinpalm.common.util.OkHttp3Manager;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.common.util.getMD5;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.ios.IosEmojiProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BaseItemAdapter extends BaseAdapter{

    private final static String TAG = "xxx";
    private EmojiPopup emojiPopup;
    private long remenbertime;
    private PopupWindow pw=null;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list is stored as passed, with no copy, so the like handler's remove/add at a
     * position and the cache save act on the same list the caller holds.
     */
    private List<CommonBaseData> dataList ;
    private Context mContext ;
    private TransImageDataListener transImageDataListener;
    private  View myview;
    /**
     * Row positions, boxed as Integer, whose comment content is currently expanded. The two toggle
     * listeners add and remove entries, and the end of getView reads them.
     */
    private List<Integer> listopen = new ArrayList<Integer>();
    /**
     * Feed kind. Values 0 to 3 map to the notice, eat, classlist and dynamic paths when liking,
     * and 4 to message_board, which also hides the role badge. Any other value adds no path
     * segment in the like switches.
     */
    private int type;
    /**
     * Only stores the arguments and builds an inflater from the context; no row is built until
     * getView runs.
     */
    public BaseItemAdapter(Context context, List<CommonBaseData> datas ,int type ,TransImageDataListener transImageDataListener) {
        mContext = context;
        dataList = datas;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.transImageDataListener = transImageDataListener;
        this.type = type;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing, but getItem and getView still read
        // dataList directly.
        return dataList != null ? dataList.size():0 ;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids move along with entries when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CommonDataViewHolder holder ;
        // A new row view is inflated and given a holder only when the list offers no view to
        // reuse. The emoji provider install runs on each such inflate, not once per adapter.
        if (convertView == null){
            EmojiManager.install(new IosEmojiProvider());
            convertView = mLayoutInflater.inflate(R.layout.base_item,parent,false);
            holder = new CommonDataViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (CommonDataViewHolder) convertView.getTag();
        }
        // The entry is read before the visitor check, so position must be a valid index into
        // dataList even for rows that are returned unbound.
        final CommonBaseData commonBaseData = dataList.get(position);
        // A visitor has an empty token. For a visitor, any position above 20 returns the row view
        // with nothing bound to it at this position.
        if(BabyInPalmApplication.getToken().equals("") && position > 20) {
            return convertView;
        }
        holder.userIdView.setText( commonBaseData.getUser().getId());//设置用户id
        holder.userNameView.setText(commonBaseData.getUser().getName());//设置用户姓名
        String url = commonBaseData.getUser().getUrl_scale();//设置用户头像
        // The default avatar is chosen from the hash of the author's name, as a string, and set
        // before any network load. A reused row therefore never shows the previous author's
        // picture while it waits.
        holder.userImageView.setImageResource(GetDefaultImg.GetParent(commonBaseData.getUser().getName().hashCode()+""));//设置默认的头像
        // A null, empty or literal "null" url counts as no avatar. Otherwise the url is stored as
        // the view's tag just before the load request for that view.
        if(url != null &&  ! url.isEmpty()  &&  ! url.equals("null") ){
            holder.userImageView.setTag(url);
            BabyInPalmApplication.getImageLoader().loadNetworkImage(holder.userImageView,url);
        }

        // Empty or missing content hides the text view, so reused rows do not keep an older
        // entry's text.
        if(commonBaseData.getContent() != null &&  ! commonBaseData.getContent().isEmpty() ){//如果content不为null也不为空
            holder.contentView.setText(commonBaseData.getContent());//设置内容
            holder.contentView.setVisibility(View.VISIBLE);
        }else{
            holder.contentView.setVisibility(View.GONE);
        }
        holder.timeView.setText(FormatSendMessageTime.FormatTime(commonBaseData.getTime()));//设置时间
        holder.baseIdView.setText(commonBaseData.getId());
        // Visibility follows the full signature, but the shortened form is shown first. The tap
        // listener below swaps between the two forms.
        if(commonBaseData.getSign() == null || commonBaseData.getSign().isEmpty()) holder.signView.setVisibility(View.GONE);
        else {
            holder.signView.setText(commonBaseData.getSign_scale()); //设置抓拍签名
            holder.signView.setVisibility(View.VISIBLE);
        }

        /**
         * 点击在签名的缩略与完整内容之间切换
         */
        holder.signView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle compares the current text with the shortened form. If they match it
                // shows the full form; otherwise it goes back to the shortened one.
                if(holder.signView.getText().equals(commonBaseData.getSign_scale()))
                    holder.signView.setText(commonBaseData.getSign());
                else
                    holder.signView.setText(commonBaseData.getSign_scale());
            }

        });


        // For every feed except the message board, the role badge shows the first character of the
        // role, with "老" shown as "教". This needs a non-empty role string.
        if(type != 4) {//如果不是留言板，则显示该留言的角色与删除信息功能
            holder.roleView.setVisibility(View.VISIBLE);
            if (commonBaseData.getUser().getRole().substring(0, 1).equals("老")) {
                holder.roleView.setText("教");   //设置角色
            } else {
                holder.roleView.setText(commonBaseData.getUser().getRole().substring(0, 1));   //设置角色
            }
            // Delete controls appear only for a logged-in user. The icon and both delete_view
            // views are always switched together, so the row layout stays consistent.
            if(!BabyInPalmApplication.getToken().equals("")) {
                if(LoginDao.user != null) {
                    // Deletion is allowed when the viewer's role is "园长" or when the entry's
                    // author id equals the viewer's id.
                    if ((LoginDao.user.getRole().equals("园长") || commonBaseData.getUser().getId().equals(LoginDao.user.getId())) ) {//当用户为园长时可删除信息，或二者的id相等
                        holder.deleteImageView.setVisibility(View.VISIBLE);
                        holder.delete_view1.setVisibility(View.VISIBLE);
                        holder.delete_view2.setVisibility(View.VISIBLE);
                        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The host receives the position captured when this row was bound,
                                // not a position looked up at tap time.
                                transImageDataListener.deleteItem(position);  //通知父Activity删除该项
                            }
                        });
                    } else {
                        holder.delete_view1.setVisibility(View.GONE);
                        holder.delete_view2.setVisibility(View.GONE);
                        holder.deleteImageView.setVisibility(View.GONE);
                    }
                }else{
                    if ((LoginDao.user.getRole().equals("园长") || commonBaseData.getUser().getId().equals(LoginDao.user.getId())) ) {//当用户为园长时可删除信息，或二者的id相等
                        holder.deleteImageView.setVisibility(View.VISIBLE);
                        holder.delete_view1.setVisibility(View.VISIBLE);
                        holder.delete_view2.setVisibility(View.VISIBLE);
                        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                transImageDataListener.deleteItem(position);  //通知父Activity删除该项
                            }
                        });
                    } else {
                        holder.delete_view1.setVisibility(View.GONE);
                        holder.delete_view2.setVisibility(View.GONE);
                        holder.deleteImageView.setVisibility(View.GONE);
                    }
                }
            }else{
                holder.delete_view1.setVisibility(View.GONE);
                holder.delete_view2.setVisibility(View.GONE);
                holder.deleteImageView.setVisibility(View.GONE);
            }
        }else{ //如果是留言板不显示角色，能自己的留言可以删除
            holder.roleView.setVisibility(View.GONE);
            holder.roleView_ly.setVisibility(View.GONE);
            if(!BabyInPalmApplication.getToken().equals("")){
                if(LoginDao.user != null) {
                    if (commonBaseData.getUser().getId().equals(LoginDao.user.getId())) {
                        holder.deleteImageView.setVisibility(View.VISIBLE);
                        holder.delete_view1.setVisibility(View.VISIBLE);
                        holder.delete_view2.setVisibility(View.VISIBLE);
                        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                transImageDataListener.deleteItem(position);  //通知父Activity删除该项
                            }
                        });
                    } else {
                        holder.delete_view1.setVisibility(View.GONE);
                        holder.delete_view2.setVisibility(View.GONE);
                        holder.deleteImageView.setVisibility(View.GONE);
                    }
                }else{
                    if (commonBaseData.getUser().getId().equals(LoginDao.user.getId())) {
                        holder.deleteImageView.setVisibility(View.VISIBLE);
                        holder.delete_view1.setVisibility(View.VISIBLE);
                        holder.delete_view2.setVisibility(View.VISIBLE);
                        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                transImageDataListener.deleteItem(position);  //通知父Activity删除该项
                            }
                        });
                    } else {
                        holder.delete_view1.setVisibility(View.GONE);
                        holder.delete_view2.setVisibility(View.GONE);
                        holder.deleteImageView.setVisibility(View.GONE);
                    }
                }
            }else{
                holder.delete_view1.setVisibility(View.GONE);
                holder.delete_view2.setVisibility(View.GONE);
                holder.deleteImageView.setVisibility(View.GONE);
            }
        }

        // A null image list hides the grid. Any non-null list, even an empty one, shows the grid
        // with a new WebImageAdapter built on each bind.
        if(commonBaseData.getImageList() == null){//如无图片组则隐藏
            holder.imageGridView.setVisibility(View.GONE);
        }else{
            holder.imageGridView.setVisibility(View.VISIBLE);
            WebImageAdapter adapter = new WebImageAdapter(mContext,commonBaseData.getImageList());
            holder.imageGridView.setAdapter(adapter);
        }


        /**
         * 点击显示大图
         */
        holder.imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click copies each ImageData's url and scaled url into ImageListData items.
                // It then passes that list, the tapped image index and the tapped view to the host
                // to show the large image.
                WebImageAdapter adapter = (WebImageAdapter) parent.getAdapter();
                if(adapter.getCount() > 0){
                    String urlscale = null;
                    String url = null;
                    List<ImageListData> dataList = new ArrayList<>();
                    List<ImageData> datas = adapter.mDataList;
                    if (datas != null) {
                        for (ImageData data : datas) {
                            url = data.getUrl();
                            urlscale = data.getUrl_scale();
                            ImageListData imageListData = new ImageListData();
                            imageListData.setUrl_scale(urlscale);
                            imageListData.setUrl(url);
                            dataList.add(imageListData);
                        }
                    }
                    transImageDataListener.setImageDataToActivityImageList(dataList, position, view);

                }
            }
        });



        /**
         * 点赞逻辑
         */

        if (commonBaseData.getGoods() != null ) {
            // Liker names are stored in one string separated by ";". Note that "".split(";")
            // returns one empty element, not zero, which is why the isEmpty check is needed to
            // catch an entry with no likes.
            String[] praise = commonBaseData.getGoods().getUserName().split(";");
            // The shown count comes from getSize, not from the number of names, so the two can
            // differ.
            holder.praise_number.setText(commonBaseData.getGoods().getSize() + "");
            int size = praise.length;
            StringBuffer sbuffer = new StringBuffer();
            if (size == 0  || commonBaseData.getGoods().getUserName().isEmpty()) {
                // The placeholder "点赞" doubles as a marker: the praise-status block and the final
                // container check compare against this exact text to decide what to hide.
                holder.praise_number.setText("点赞");
                holder.praiseLinearLayout2.setVisibility(View.GONE);
                holder.praiselaout_commentlayout.setVisibility(View.GONE);
            } else {
                // Up to three names are shown, newest first, and "..." marks more. For example,
                // "a;b;c;d;e" gives size 5 and shows "e丶d丶c...".
                if (size == 1) {
                    sbuffer.append(praise[0]);
                } else if (size == 2) {
                    sbuffer.append(praise[1]).append("丶").append(praise[0]);
                } else if (size == 3) {
                    sbuffer.append(praise[2]).append("丶").append(praise[1]).append("丶").append(praise[0]);
                } else if (size > 3) {
                    sbuffer.append(praise[size - 1]).append("丶").append(praise[size - 2]).append("丶").append(praise[size - 3]).append("...");
                }
                holder.praise_name.setText(sbuffer.toString());
                holder.praiseLinearLayout2.setVisibility(View.VISIBLE);
                holder.praiselaout_commentlayout.setVisibility(View.VISIBLE);
            }
        }else{
            holder.praise_number.setText("点赞");
            holder.praiseLinearLayout2.setVisibility(View.GONE);
            holder.praiselaout_commentlayout.setVisibility(View.GONE);
        }


        // Visitors only get a toast. For a logged-in user the like area is disabled until a result
        // arrives, and both the success and error consumers turn it back on, so taps cannot
        // overlap.
        holder.praiseLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!BabyInPalmApplication.getToken().equals("")) {//判断用户是否登录
                    holder.praiseLinearLayout.setEnabled(false);
                    Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> e) throws Exception {//点赞开始,获取数据
                            Map<String, String> params = new HashMap<String, String>();
                            StringBuffer buffer = new StringBuffer();
                            buffer.append("http://203.0.113.10/yunschool");
                            // The entry's current praise status decides whether this call removes
                            // the like (deleteGood) or adds one (addGood). The feed type picks the
                            // path segment.
                            if (commonBaseData.isPraise_status()) {//判断是点赞操作,还是取消操作
                                switch (type) {
                                    case 0:
                                        buffer.append("/app/notice/deleteGood");
                                        break;
                                    case 1:
                                        buffer.append("/app/eat/deleteGood");
                                        break;
                                    case 2:
                                        buffer.append("/app/classlist/deleteGood");
                                        break;
                                    case 3:
                                        buffer.append("/app/dynamic/deleteGood");
                                        break;
                                    case 4:
                                        buffer.append("/app/message_board/deleteGood");
                                        break;
                                }


                            } else {//否
                                switch (type) {
                                    case 0:
                                        buffer.append("/app/notice/addGood");
                                        break;
                                    case 1:
                                        buffer.append("/app/eat/addGood");
                                        break;
                                    case 2:
                                        buffer.append("/app/classlist/addGood");
                                        break;
                                    case 3:
                                        buffer.append("/app/dynamic/addGood");
                                        break;
                                    case 4:
                                        buffer.append("/app/message_board/addGood");
                                        break;
                                }

                            }
                            // The sign is the MD5 of the request path, with the base address
                            // removed, followed by "?token=" and the token. For type 3 liking, the
                            // hashed text is "/app/dynamic/addGood?token=" plus the token.
                            params.put("sign", getMD5.MD5Format(buffer.toString().replaceAll("http://203.0.113.10/yunschool", "") + "?token=" + BabyInPalmApplication.getToken()));
                            params.put("token", BabyInPalmApplication.getToken());
                            params.put("id", commonBaseData.getId());
                            // LoginDao.user must be set here; its scaled avatar url and name are
                            // sent with the request.
                            params.put("url", LoginDao.user.getUrl_scale());
                            params.put("userName", LoginDao.user.getName());
                            try {
                                // A network IOException is turned into the fixed placeholder
                                // string, so the stream still emits one value and completes.
                                e.onNext(OkHttp3Manager.getManager().postString(buffer.toString(), params));
                            } catch (IOException ex) {
                                e.onNext("网络数据加载中请稍等");
                            }
                            e.onComplete();

                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .map(new Function<String, Integer>() {

                                @Override
                                public Integer apply(String s) throws Exception {
                                    // The placeholder string becomes code -1. Any other reply is
                                    // parsed as JSON, and its "code" field is returned. A reply
                                    // that is not JSON, or has no code field, throws and reaches
                                    // the error consumer instead.
                                    if (s.equals("网络数据加载中请稍等")) {
                                        //网络请求失败
                                        return -1;
                                    } else {
                                        JSONObject object = new JSONObject(s);
                                        return object.getInt("code");
                                    }
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer code) throws Exception {
                                    // The like area is enabled again before the code is checked,
                                    // so it recovers whether or not the call succeeded.
                                    holder.praiseLinearLayout.setEnabled(true);
                                    // Only code 0 counts as success. Code -1 or any other code
                                    // leaves the entry as it was and shows a toast.
                                    if (code == 0) {
                                        // Unliking records the removal by entry id, switches the
                                        // icon off and lowers the count. When the count reaches
                                        // zero, the viewer's name and url are cut out with
                                        // String.replace; for example, userName "alice" at count 1
                                        // becomes "". Otherwise Goods.removeUser drops the name.
                                        if (commonBaseData.isPraise_status()) {//为点赞状态
                                            GetCommonDataDao.removeGoods(commonBaseData.getId());
                                            holder.praise_status.setImageResource(R.mipmap.praise_off);
                                            commonBaseData.setPraise_status(false);
                                            if (commonBaseData.getGoods() != null) {
                                                Goods goods = commonBaseData.getGoods();//获取点赞集合对象
                                                goods.setSize(commonBaseData.getGoods().getSize() - 1);//点赞数目减一
                                                if (goods.getSize() == 0) {
                                                    goods.setUserName(goods.getUserName().replace(LoginDao.user.getName(), ""));
                                                    goods.setUrls(goods.getUrls().replace(LoginDao.user.getUrl_scale(), ""));
                                                } else {
                                                    goods.removeUser(LoginDao.user.getName());
                                                }
                                                commonBaseData.setGoods(goods);
                                            }

                                        } else {//未点赞状态
                                            // Liking records the addition by id and switches the
                                            // icon on. Existing likes get ";name" and ";url"
                                            // appended and the count raised by one.
                                            GetCommonDataDao.addGoods(commonBaseData.getId());
                                            holder.praise_status.setImageResource(R.mipmap.praise_on);
                                            commonBaseData.setPraise_status(true);
                                            if (commonBaseData.getGoods() != null) {//如点赞集合不为空
                                                if (commonBaseData.getGoods().getSize() != 0) {//如果点赞集合的数目不为0
                                                    Goods goods = commonBaseData.getGoods();//获取点赞集合对象
                                                    goods.setSize(goods.getSize() + 1);//点赞数目加一
                                                    goods.setUrls(goods.getUrls() + ";" + LoginDao.user.getUrl_scale());
                                                    goods.setUserName(goods.getUserName() + ";" + LoginDao.user.getName());
                                                    commonBaseData.setGoods(goods);
                                                } else {//如果点赞集合的数目为0
                                                    // With a zero count or no Goods object at all, a new
                                                    // Goods is built holding only the viewer, with size
                                                    // 1. This avoids a leading ";" in the names.
                                                    Goods goods = new Goods();
                                                    goods.setId(commonBaseData.getId());//设置其点赞id序号
                                                    goods.setSize(1);//设置其点赞数目为1
                                                    goods.setUrls(LoginDao.user.getUrl_scale());
                                                    goods.setUserName(LoginDao.user.getName());
                                                    commonBaseData.setGoods(goods);
                                                }
                                            } else {//如果点赞集合为空
                                                Goods goods = new Goods();
                                                goods.setId(commonBaseData.getId());//设置其点赞id序号
                                                goods.setSize(1);//设置其点赞数目为1
                                                goods.setUrls(LoginDao.user.getUrl_scale());
                                                goods.setUserName(LoginDao.user.getName());
                                                commonBaseData.setGoods(goods);
                                            }
                                        }
                                        // The same object is removed and put back at the same
                                        // index, which keeps the list order. The whole list is
                                        // then cached for this feed type. This relies on the
                                        // captured position still pointing at this entry.
                                        dataList.remove(position);
                                        dataList.add(position, commonBaseData);
                                        GetCommonDataUtil.saveCache(dataList,type);
                                        // The likes line is drawn again the same way as at bind
                                        // time. When no names remain, it hides only the name list
                                        // here, not the outer container.
                                        Goods goods = commonBaseData.getGoods();
                                        String[] praise = goods.getUserName().split(";");
                                        holder.praise_number.setText(goods.getSize() + "");
                                        int size = praise.length;
                                        StringBuffer sbuffer = new StringBuffer();
                                        if (size == 0 || goods.getUserName().isEmpty()) {
                                            holder.praise_number.setText("点赞");
                                            holder.praiseLinearLayout2.setVisibility(View.GONE);//不显示点赞列表
                                        } else {
                                            if (size == 1) {
                                                sbuffer.append(praise[0]);
                                            } else if (size == 2) {
                                                sbuffer.append(praise[1]).append("丶").append(praise[0]);
                                            } else if (size == 3) {
                                                sbuffer.append(praise[2]).append("丶").append(praise[1]).append("丶").append(praise[0]);
                                            } else if (size > 3) {
                                                sbuffer.append(praise[size - 1]).append("丶").append(praise[size - 2]).append("丶").append(praise[size - 3]).append("...");
                                            }
                                            holder.praise_name.setText(sbuffer.toString());
                                            holder.praiseLinearLayout2.setVisibility(View.VISIBLE);
                                            holder.praiselaout_commentlayout.setVisibility(View.VISIBLE);

                                        }


                                    } else {
                                        ToastUtil.showToast(mContext, "点赞失败,请检查网络", Toast.LENGTH_SHORT);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // a reply that is no JSON, or any other failure: the like failed
                                    holder.praiseLinearLayout.setEnabled(true);
                                    ToastUtil.showToast(mContext, "点赞失败,请检查网络", Toast.LENGTH_SHORT);
                                }
                            });
                }else{
                    ToastUtil.showToast(mContext,R.string.vistor_tp1,Toast.LENGTH_SHORT);
                }
            }
        });


        // A liked entry always shows the name list and the container. For an unliked entry, the
        // name list is hidden only when the count label still reads the "点赞" placeholder.
        if (commonBaseData.isPraise_status()){//是否已经点赞 显示相应图片
            holder.praise_status.setImageResource(R.mipmap.praise_on);
            holder.praiseLinearLayout2.setVisibility(View.VISIBLE);
            holder.praiselaout_commentlayout.setVisibility(View.VISIBLE);

        }else{
            holder.praise_status.setImageResource(R.mipmap.praise_off);
            if(holder.praise_number.getText().toString().equals("点赞"))
                holder.praiseLinearLayout2.setVisibility(View.GONE);
        }


        // A non-zero comment count fills both counters. If the comment list itself is missing, the
        // first counter falls back to the "评论" placeholder and the list is hidden.
        if(commonBaseData.getNotesize() != 0){//如果该条信息的评论字段不为0
            holder.comment_number.setText(commonBaseData.getNotesize() + "");//设置评论个数
            holder.comment_number2.setText(commonBaseData.getNotesize() + "");//设置评论个数
            holder.commentLinearLayout2.setVisibility(View.VISIBLE);//显示评论列表
            holder.praiselaout_commentlayout.setVisibility(View.VISIBLE);

            if(commonBaseData.getComment_list() != null ){
                NotesAdapter notesAdapter = new NotesAdapter(mContext,commonBaseData.getComment_list());
                holder.comment_content_list.setAdapter(notesAdapter);
                // The nested comment list is given a fixed height equal to all its rows, so every
                // comment shows inside this row and none scroll on their own.
                setListViewHeightBasedOnChildren(holder.comment_content_list);
                holder.commentLinearLayout2.setVisibility(View.VISIBLE);//显示评论列表
                holder.praiselaout_commentlayout.setVisibility(View.VISIBLE);//显示评论布局
            }else{
                holder.comment_number.setText("评论");//设置评论个数
                holder.commentLinearLayout2.setVisibility(View.GONE);
            }
        }else{ //如果为0
            holder.comment_number.setText("评论");//设置评论个数
            holder.commentLinearLayout2.setVisibility(View.GONE);//不显示评论列表

        }




        // This tap, the whole-row tap and "show all" each hand the entry and its bound position to
        // the host through StartItem.
        holder.commentLinearLayout.setOnClickListener(new View.OnClickListener() {//点击评论列表（整个基础项
            @Override
            public void onClick(View view) {
                transImageDataListener.StartItem(commonBaseData, position);
            }
        });
        holder.base_item.setOnClickListener(new View.OnClickListener() {//点击评论列表（整个基础项
            @Override
            public void onClick(View view) {
                transImageDataListener.StartItem(commonBaseData, position);
            }
        });


        holder.showall_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击评论列表（评论列表子项）
                transImageDataListener.StartItem(commonBaseData, position);
            }
        });


        // A tap on a comment swaps the row between its count view and its content view, and
        // updates listopen to match. The result is then restored by the check at the end of
        // getView.
        holder.comment_content_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(holder.comment_nunber_layout.getVisibility() == View.VISIBLE) {
                    holder.comment_nunber_layout.setVisibility(View.GONE);
                    holder.comment_content.setVisibility(View.VISIBLE);
                    if(! listopen.contains(holder.comment_number2.getTag())) {
                        listopen.add(position);
                    }
                }else {
                    holder.comment_nunber_layout.setVisibility(View.VISIBLE);
                    holder.comment_content.setVisibility(View.GONE);
                    if(listopen.contains(holder.comment_number2.getTag())) {
                        // getTag returns an Object, so this call uses List.remove(Object) and
                        // removes the stored position value, not the element at that index.
                        listopen.remove((holder.comment_number2.getTag()));
                    }
                }
            }
        });
        // The tag holds this row's position, and both toggle listeners compare it against
        // listopen.
        holder.comment_number2.setTag(position);
        holder.commentLinearLayout2.setOnClickListener(new View.OnClickListener() {//点击评论列表（评论个数按钮
            @Override
            public void onClick(View view) {
                // Tapping the comment count toggles the same two views as a comment tap and keeps
                // listopen in step.
                if(holder.comment_nunber_layout.getVisibility() == View.VISIBLE) {
                    holder.comment_nunber_layout.setVisibility(View.GONE);
                    holder.comment_content.setVisibility(View.VISIBLE);
                    if(! listopen.contains(holder.comment_number2.getTag())) {
                        listopen.add(position);
                    }
                }else {
                    holder.comment_nunber_layout.setVisibility(View.VISIBLE);
                    holder.comment_content.setVisibility(View.GONE);
                    if(listopen.contains(holder.comment_number2.getTag())) {
                        try {
                            // Integer.valueOf forces the remove(Object) overload. With listopen
                            // [5] and position 5, remove(5) would mean index 5 and throw, while
                            // this removes the value 5.
                            listopen.remove(Integer.valueOf(position));
                        }catch (Exception e){

                        }
                    }
                }
            }
        });

        // listopen is checked after every listener is set, so a reused view shows the expanded or
        // collapsed state of its new position, not of the row it showed before.
        if(listopen.contains(position)){
            holder.comment_nunber_layout.setVisibility(View.GONE);
            holder.comment_content.setVisibility(View.VISIBLE);
        }else{
            holder.comment_nunber_layout.setVisibility(View.VISIBLE);
            holder.comment_content.setVisibility(View.GONE);
        }

        // This runs last, so it overrides earlier choices for the container. The container is
        // hidden only when both labels still show their placeholders "评论" and "点赞", meaning there
        // are no comments and no likes to show.
        if(holder.comment_number.getText().toString().equals("评论") && holder.praise_number.getText().toString().equals("点赞")  ){
            holder.praiselaout_commentlayout.setVisibility(View.GONE);
        }else{
            holder.praiselaout_commentlayout.setVisibility(View.VISIBLE);
        }



        // The share tap only shows a toast.
        holder.shareLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext,"你点击了分享",Toast.LENGTH_SHORT).show();
            }
        });
        return convertView;
    }

    /**
     * Each adapter row is built with no view to reuse and measured with unspecified size, given as
     * 0, 0. The heights are summed, then the divider height times count minus one is added. For
     * example, 3 rows of 40px with 2px dividers give 124. The ListView must already have layout
     * params.
     */
    public void  setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Finds an emoji edit field, an emoji button and a send button by id in the given view. Each
     * cast fails with ClassCastException if an id points to a view of another type.
     */
    public class ViewHolder {
        // 表情列表
        private EmojiEditText contentet;
        private ImageView emoji_bt;
        private Button send_commom;

        public ViewHolder(View view) {
            contentet = (EmojiEditText) view.findViewById(R.id.contentet);
            emoji_bt = (ImageView) view.findViewById(R.id.emoji_bt);
            send_commom = (Button) view.findViewById(R.id.send_commom);
        }
    }

}
