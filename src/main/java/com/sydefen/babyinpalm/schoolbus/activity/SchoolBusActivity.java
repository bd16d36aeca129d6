/*
 * Shows a school bus on an AMap map and keeps its track up to date. On create, getBusInfoAsync
 * loads the bus list into SchoolBusDao and selects the first bus; after that, the handler loop
 * starts a getBusPositionAsync task every 15 seconds for localBusId. Each position task makes
 * either a full request or an incremental one, then draws the morning track as a grey line, the
 * current track as a textured line, and the bus marker at the newest point. The tasks and the
 * activity share the static lists in SchoolBusDao and the selected bus fields, which are set
 * either by the first list load or by onActivityResult. Polling stops in onStop and restarts in
 * onResume only once isFirst has been cleared.
 */
package com.sydefen.babyinpalm.schoolbus.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.sydefen.babyinpalm.R;
import com.sydefen.babyinpalm.common.actitity.BaseActivity;
import com.sydefen.babyinpalm.common.component.ideaView.UsualHeaderLayout;
import com.sydefen.babyinpalm.common.component.ideaView.WaitingDialog;
import com.sydefen.babyinpalm.common.component.ideaView.WarningDialog;
import com.sydefen.babyinpalm.common.listener.DialogListener;
import com.sydefen.babyinpalm.common.util.LogUtil;
import com.sydefen.babyinpalm.common.util.ToastUtil;
import com.sydefen.babyinpalm.schoolbus.dao.SchoolBusDao;
import com.sydefen.babyinpalm.schoolbus.entity.BusInfo;
import com.sydefen.babyinpalm.schoolbus.entity.BusPosition;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * The activity also receives its own location fixes. They are stored in mylat and mylng for the
 * my-location button and for centring the map when there is no track.
 */
public class SchoolBusActivity extends BaseActivity implements AMap.OnMyLocationChangeListener {
    private MapView map_view;
    private AMap aMap;
    private MyLocationStyle locationStyle;
    /**
     * A value of zero means there is no fix yet; onClick treats zero in either coordinate as "no
     * location".
     */
    private double mylng;
    private double mylat;
    /**
     * Set from the marker position in initBusPosition. A full reload sets only buslat to 0, which
     * is enough, because the bus button needs both coordinates to be non-zero.
     */
    private double buslng;
    private double buslat;
    private getBusInfoAsync getbusasync;
    private getBusPositionAsync getBusPositionAsync;
    /**
     * The id of the tracked bus, passed as the only parameter of each position task. The task
     * compares it with the bus id of the last cached afternoon point to choose between an
     * incremental and a full request.
     */
    private String localBusId = "";
    /**
     * Copied from the selected BusInfo's me_time and passed unchanged to every getBusPosition
     * call.
     */
    private String splitTime = "";
    private WaitingDialog dialog;
    private TextView bus_name;
    private TextView bus_number;
    private WarningDialog noDialog, wdialog;
    /**
     * The bus_phone button does nothing while this is empty.
     */
    private String selectPhone = "";
    /**
     * localPolyline holds the current track and HistorePolyline the morning track. A full reload
     * sets both to null, so the next draw creates new lines after aMap.clear() has removed the old
     * ones.
     */
    private Polyline localPolyline;
    private Polyline HistorePolyline;
    /**
     * Request code for SchoolBusListActivity, matched in onActivityResult.
     */
    private final static int SELECT_BUS = 1;
    private TextView rout_tip;
    private Marker busMarker;
    private int size = 0;
    /**
     * Stays true until the bus list loads with at least one bus, so onResume does not start
     * polling before a bus is selected.
     */
    private boolean isFirst = true;

    // Polls the bus position every 15 seconds
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Removing the pending tick before rescheduling keeps at most one tick queued. This
            // matters because onResume, onActivityResult and the info task also send message 0
            // directly. Each tick starts a new task without waiting for the previous one.
            handler.removeMessages(0);
            requestBusPosition();
            LogUtil.d(TAG, "定位一次");
            // 15 * 1000 = 15000 ms until the next tick.
            handler.sendEmptyMessageDelayed(0, 15 * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_bus);
        initView(savedInstanceState);
        // The bus list loads off the UI thread; its onPostExecute selects a bus and sends the
        // first polling tick.
        getbusasync = new getBusInfoAsync(this);
        getbusasync.executeOnExecutor(Executors.newCachedThreadPool());
        // Called after initView because aMap is assigned there.
        initMyLocation();
    }

    /**
     * A zero stroke and a transparent fill hide the accuracy circle. Each fix reaches
     * onMyLocationChange through the listener registered last.
     */
    private void initMyLocation() {
        locationStyle = new MyLocationStyle();
        locationStyle.strokeWidth(0);
        locationStyle.radiusFillColor(Color.TRANSPARENT);
        locationStyle.myLocationType(5);
        aMap.setMyLocationStyle(locationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
    }

    /**
     * The bus coordinates are kept for the bus-location button. The camera is zoomed to level 15
     * and then centred on the bus.
     */
    private void initBusPosition(LatLng latLng) {
        buslng = latLng.longitude;
        buslat = latLng.latitude;
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("校车");
        markerOptions.setFlat(true);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.bus)));
        // The marker is kept so that a later update carrying new data can remove it before a fresh
        // one is added.
        busMarker = aMap.addMarker(markerOptions);
        busMarker.setClickable(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    private void initView(Bundle savedInstanceState) {
        map_view = (MapView) findViewById(R.id.map_view);
        // MapView needs the lifecycle calls forwarded, starting with this bundle, before getMap is
        // used.
        map_view.onCreate(savedInstanceState);
        aMap = map_view.getMap();
        aMap.getUiSettings().setLogoBottomMargin(-50);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setCompassEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.getUiSettings().setZoomPosition(1);
        UsualHeaderLayout school_bus_top = (UsualHeaderLayout) findViewById(R.id.school_bus_top);
        // The header's own clicks go to this activity's onClick.
        school_bus_top.setOnClickListener(this);
        school_bus_top.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        school_bus_top.setTitle(R.string.school_bus);
        school_bus_top.getEdit2View().setText("校车列表");
        school_bus_top.getEdit2View().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SchoolBusActivity.this, SchoolBusListActivity.class);
                // The chosen list index comes back through onActivityResult under SELECT_BUS.
                startActivityForResult(intent, SELECT_BUS);
            }
        });

        findViewById(R.id.gj_location).setOnClickListener(this);
        findViewById(R.id.bus_location).setOnClickListener(this);
        findViewById(R.id.my_location).setOnClickListener(this);
        findViewById(R.id.bus_phone).setOnClickListener(this);
        bus_name = (TextView) findViewById(R.id.bus_name);
        bus_number = (TextView) findViewById(R.id.bus_number);
        dialog = new WaitingDialog(this, R.style.DialogStyle);
        dialog.setText(R.string.loading);
        // A positive answer opens the dialer with selectPhone already filled in, using
        // ACTION_DIAL, so the user still places the call themselves.
        wdialog = new WarningDialog(this, R.style.DialogStyle, new DialogListener() {
            @Override
            public void getResultBoolean(boolean isPositive) {
                wdialog.dismiss();
                if (isPositive) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectPhone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
        wdialog.setWarnText("是否拨打随车教师电话?");
        // Either answer closes the dialog and ends the activity; it is shown when the bus list
        // loads with no buses.
        noDialog = new WarningDialog(this, R.style.DialogStyle, new DialogListener() {
            @Override
            public void getResultBoolean(boolean isPositive) {
                noDialog.dismiss();
                finish();
            }
        });
        noDialog.setWarnText("无校车可查看");
        rout_tip = (TextView) findViewById(R.id.rout_tip);
    }

    /**
     * Cancelling makes AsyncTask skip onPostExecute, and removing queued ticks stops new position
     * tasks from starting after the map is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        map_view.onDestroy();
        if (getbusasync != null) {
            getbusasync.cancel(true);
        }
        if (getBusPositionAsync != null) {
            getBusPositionAsync.cancel(true);
        }
        if (handler != null) {
            handler.removeMessages(0);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        map_view.onResume();
        // On the first resume the list has not loaded yet, so polling is started by
        // getBusInfoAsync instead. Later resumes restart the loop immediately, after onStop
        // cleared it.
        if (!isFirst) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling stops while the activity is not visible; the map itself is paused separately in
        // onPause.
        handler.removeMessages(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        map_view.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map_view.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bus_location:
                // Both coordinates must be non-zero, so after a full reload, which zeroes buslat,
                // this shows a toast until a new marker is placed.
                if (buslat != 0 && buslng != 0) {
                    LatLng buslatLng = new LatLng(buslat, buslng);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(buslatLng));
                } else {
                    ToastUtil.showToast(this, "暂无校车定位信息", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.bus_phone:
                if (!TextUtils.isEmpty(selectPhone)) {
                    wdialog.show();
                }
                break;
            case R.id.gj_location:
                // Nothing happens while either line is missing, for example when only morning data
                // exists.
                if (HistorePolyline != null && localPolyline != null) {
                    // Each tap moves one step through a four-state cycle: both lines, current
                    // only, none, morning only, then both again. This only happens once both
                    // lines exist.
                    if (HistorePolyline.isVisible()) {
                        if (!localPolyline.isVisible()) {
                            localPolyline.setVisible(true);
                            rout_tip.setText("全部路线");
                        } else {
                            HistorePolyline.setVisible(false);
                            rout_tip.setText("当前路线");
                        }
                    } else {
                        if (localPolyline != null) {
                            if (localPolyline.isVisible()) {
                                localPolyline.setVisible(false);
                                rout_tip.setText("隐藏路线");
                            } else if (!HistorePolyline.isVisible()) {
                                HistorePolyline.setVisible(true);
                                rout_tip.setText("早上路线");
                            }
                        }
                    }
                }
                break;
            case R.id.my_location:
                if (mylat != 0 && mylng != 0) {
                    LatLng mylatLng = new LatLng(mylat, mylng);
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(mylatLng));
                } else {
                    ToastUtil.showToast(this, "定位失败", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Each fix only overwrites the stored coordinates; the camera is not moved here.
        mylat = location.getLatitude();
        mylng = location.getLongitude();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_BUS && resultCode == RESULT_OK) {
            // Index into the static SchoolBusDao.busInfos list, defaulting to 0 when the extra is
            // absent.
            int position = data.getIntExtra("position", 0);
            if (SchoolBusDao.busInfos.size() != 0) {
                BusInfo businfo = SchoolBusDao.busInfos.get(position);
                localBusId = businfo.getId();
                splitTime = businfo.getMe_time();
                bus_number.setText(businfo.getNumber());
                bus_name.setText(businfo.getName());
                selectPhone = businfo.getPhone();
                // An immediate tick. Because localBusId has changed, the position task finds the
                // last cached point's bus id differs and makes a full reload.
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Each call runs a new task on its own cached pool. The field keeps only the latest task,
     * which is the one onDestroy cancels.
     */
    public void requestBusPosition() {
        getBusPositionAsync = new getBusPositionAsync(this);
        getBusPositionAsync.executeOnExecutor(Executors.newCachedThreadPool(), localBusId);
    }

    /**
     * Creates the textured current-track line once; later calls replace its points rather than
     * adding another overlay.
     */
    private void addLine(List<LatLng> latLngs) {
        if (localPolyline == null) {
            localPolyline = aMap.addPolyline(new PolylineOptions().addAll(latLngs).setCustomTexture(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.tracelinetexture))));
        } else {
            localPolyline.setPoints(latLngs);
        }
    }

    private void addLineH(List<LatLng> latLngs) {
        if (HistorePolyline == null) {
            HistorePolyline = aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(5).color(Color.GRAY));
        } else {
            HistorePolyline.setPoints(latLngs);
        }
    }

    private void addLine(double lat, double lng) {
        List<LatLng> latLngs;
        if (localPolyline == null) {
            latLngs = new ArrayList<>();
            localPolyline = aMap.addPolyline(new PolylineOptions().addAll(latLngs).width(5).color(getResources().getColor(R.color.blue)));
        } else {
            latLngs = localPolyline.getPoints();
        }
        latLngs.add(new LatLng(lat, lng));
        localPolyline.setPoints(latLngs);
    }

    private void addMove(List<LatLng> latLngs, int resBitmap, int duration) {
        LatLngBounds bounds = new LatLngBounds(latLngs.get(0), latLngs.get(latLngs.size() - 1));
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        SmoothMoveMarker smm = new SmoothMoveMarker(aMap);
        smm.setDescriptor(BitmapDescriptorFactory.fromResource(resBitmap));
        LatLng dirverPos = latLngs.get(0);
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(latLngs, dirverPos);
        latLngs.set(pair.first, dirverPos);
        List<LatLng> subList = latLngs.subList(pair.first, latLngs.size());
        smm.setPoints(subList);
        smm.setTotalDuration(duration);
        smm.startSmoothMove();
        busMarker = smm.getMarker();
        smm.setMoveListener(new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(double v) {
                buslat = smm.getMarker().getPosition().latitude;
                buslng = smm.getMarker().getPosition().longitude;
                addLine(buslat, buslng);
            }
        });
    }

    /**
     * Each coordinate string holds points separated by ';', each written as "first,second" and
     * used as latitude then longitude. For example, "30.1,120.2;30.3,120.4" gives two LatLng
     * values in that order. Points keep list order and string order, so the last element is the
     * last point of the last BusPosition. A part without a comma, or with a non-numeric value,
     * throws.
     */
    private List<LatLng> getLatLngList(List<BusPosition> busPositions) {
        List<LatLng> latLngList = new ArrayList<>();
        for (BusPosition bPos : busPositions) {
            String[] latlngs = bPos.getCoordinate().split(";");
            for (int i = 0; i < latlngs.length; i++) {
                String[] laln = latlngs[i].split(",");
                LatLng latLng = new LatLng(Double.valueOf(laln[0]), Double.valueOf(laln[1]));
                latLngList.add(latLng);
            }
        }
        return latLngList;
    }

    /**
     * Static, holding the activity only through a WeakReference, so the task keeps no strong
     * reference to it.
     */
    private static class getBusInfoAsync extends AsyncTask<String, Integer, Integer> {
        private WeakReference<SchoolBusActivity> mac;

        private getBusInfoAsync(SchoolBusActivity activity) {
            super();
            mac = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isCancelled()) return;
            // The waiting dialog covers the list load and is closed in onPostExecute.
            mac.get().dialog.show();
            mac.get().dialog.startAnimate();
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (isCancelled()) return 0;
            try {
                // getBusInfo's return code is passed through; on 0 it has filled
                // SchoolBusDao.busInfos.
                return SchoolBusDao.getBusInfo();
            } catch (IOException e) {
                return 2;
            } catch (JSONException e) {
                return 3;
            }
        }

        /**
         * AsyncTask skips onPostExecute for a cancelled task. Result 0, or the server's error code,
         * comes from getBusInfo, while 2 and 3 are network and JSON failures.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (isCancelled()) return;
            mac.get().dialog.stopAnimate();
            mac.get().dialog.dismiss();
            switch (integer) {
                // The first bus becomes the default selection. Clearing isFirst lets later
                // onResume calls restart polling.
                case 0:
                    if (SchoolBusDao.busInfos.size() != 0) {
                        BusInfo businfo = SchoolBusDao.busInfos.get(0);
                        mac.get().localBusId = businfo.getId();
                        mac.get().splitTime = businfo.getMe_time();
                        mac.get().bus_number.setText(businfo.getNumber());
                        mac.get().bus_name.setText(businfo.getName());
                        mac.get().selectPhone = businfo.getPhone();
                        mac.get().handler.sendEmptyMessage(0);
                        mac.get().isFirst = false;
                    } else {
                        mac.get().noDialog.show();
                    }
                    break;
                case 2:
                    ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ToastUtil.showToast(mac.get(), R.string.data_error, Toast.LENGTH_SHORT);
                    break;
                default:
                    ToastUtil.showToast(mac.get(), R.string.server_error, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /**
     * ref records which request mode doInBackground chose, so onPostExecute knows whether to clear
     * the map.
     */
    private static class getBusPositionAsync extends AsyncTask<String, Integer, Integer> {
        private WeakReference<SchoolBusActivity> mac;
        private int ref;

        getBusPositionAsync(SchoolBusActivity activity) {
            super();
            mac = new WeakReference<>(activity);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            if (isCancelled()) return 0;
            try {
                // With no cached afternoon points, this makes a full request: the lines and bus
                // latitude are reset, and the current time is sent with ref 0.
                if (SchoolBusDao.afternoonPositions == null || SchoolBusDao.afternoonPositions.size() == 0) {
                    mac.get().localPolyline = null;
                    mac.get().HistorePolyline = null;
                    mac.get().buslat = 0;
                    ref = 0;
                    mac.get().size = 0;
                    return SchoolBusDao.getBusPosition(strings[0], System.currentTimeMillis() + "", ref, mac.get().splitTime);
                } else {
                    // The newest cached point decides the mode. For the same bus, the request asks
                    // from its uptime plus one; for example, uptime "5000" sends "5001", so that
                    // point is not fetched again.
                    BusPosition lastPosition = SchoolBusDao.afternoonPositions.get(SchoolBusDao.afternoonPositions.size() - 1);
                    if (lastPosition.getBusId().equals(strings[0])) {
                        ref = 1;
                        long lastTime = Long.parseLong(lastPosition.getUptime()) + 1;
                        return SchoolBusDao.getBusPosition(strings[0], lastTime + "", ref, mac.get().splitTime);
                    } else {
                        mac.get().localPolyline = null;
                        mac.get().HistorePolyline = null;
                        mac.get().buslat = 0;
                        ref = 0;
                        mac.get().size = 0;
                        return SchoolBusDao.getBusPosition(strings[0], System.currentTimeMillis() + "", ref, mac.get().splitTime);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return 2;
            } catch (JSONException e) {
                e.printStackTrace();
                return 3;
            } catch (ParseException e) {
                // Code 4 has no case in onPostExecute, so a parse failure shows nothing.
                return 4;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (isCancelled()) return;
            switch (integer) {
                case 0:
                    // A full reload removes every overlay. The polyline fields were already set to
                    // null, so addLine and addLineH create new lines.
                    if (ref == 0) {
                        mac.get().aMap.clear();
                    }
                    // The morning line is redrawn with all morning points on each successful
                    // response.
                    if (SchoolBusDao.morningPositions != null && SchoolBusDao.morningPositions.size() > 0) {
                        List<LatLng> latLngs = mac.get().getLatLngList(SchoolBusDao.morningPositions);
                        mac.get().addLineH(latLngs);
                    }

                    if (SchoolBusDao.afternoonPositions != null && SchoolBusDao.afternoonPositions.size() > 0) {
                        // The old marker is removed only when the response carried new data.
                        // Drawing also happens when the map has no markers, such as right after
                        // clear().
                        if (mac.get().busMarker != null && SchoolBusDao.hasdata) {
                            mac.get().busMarker.remove();
                        }
                        if (SchoolBusDao.hasdata || mac.get().aMap.getMapScreenMarkers().size() == 0) {
                            List<LatLng> latLngs = mac.get().getLatLngList(SchoolBusDao.afternoonPositions);
                            mac.get().addLine(latLngs);
                            LatLng lastLatLng = latLngs.get(latLngs.size() - 1);
                            // Puts the marker at the newest point and moves the camera there.
                            mac.get().initBusPosition(lastLatLng);
                        }
                    } else {
                        // With no current-track points, the map centres on the user's own stored
                        // location instead.
                        mac.get().aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mac.get().mylat, mac.get().mylng)));
                    }
                    // The tip reflects which tracks exist. When only morning points exist, none of
                    // these branches match and the previous text stays.
                    if (SchoolBusDao.afternoonPositions.size() == 0 && SchoolBusDao.morningPositions.size() == 0) {
                        mac.get().rout_tip.setText("没有路线");
                    } else if (SchoolBusDao.afternoonPositions.size() > 0 && SchoolBusDao.morningPositions.size() > 0) {
                        mac.get().rout_tip.setText("全部路线");
                    } else if (SchoolBusDao.afternoonPositions.size() > 0) {
                        mac.get().rout_tip.setText("当前路线");
                    }
                    break;
                // Result codes other than 0, 2 and 3 reach no case and show nothing.
                case 2:
                    ToastUtil.showToast(mac.get(), R.string.net_error, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    ToastUtil.showToast(mac.get(), R.string.data_error, Toast.LENGTH_SHORT);
                    break;
            }
        }
    }


}
