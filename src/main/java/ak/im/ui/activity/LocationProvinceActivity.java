package ak.im.ui.activity;

import ak.im.sdk.manager.AKeyManager;
import im.ui.view.ClearEditText;
import im.ui.view.LocationListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ak.im.doc.DeviceUtils;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three-level picker (province, then city, then area) built from a bundled JSON asset. The choice
 * goes back as the "location" extra, with levels joined by single spaces, for example "province
 * city area".
 */
public class LocationProvinceActivity extends SwipeBackActivity{
    private TextView backView=null;
    private ClearEditText inputEdit=null;
    private String[] provinceName;
    private JSONObject addressJson;
    private String originLocation=null;
    private LinearLayout provinceLayout;
    private ListView provinceList,cityList,areaList;
    private LocationListAdapter adapter;
    private String province=null,citis=null,areas=null;
    private TextView confirmView;


    private Map<String, String[]> citysMap = new HashMap<>();
    private Map<String, String[]> areasMap=new HashMap<>();

    /**
     * The result is built from the levels chosen before the visible list. If the province list is
     * still showing, the result is the empty string.
     */
    private void onConfirmClick(View view)
    {
        Intent intent=new Intent();
        String result="";
        if(areaList.getVisibility()==View.VISIBLE){
            result=province+" "+citis;
        }else if(cityList.getVisibility()==View.VISIBLE){
            result=province;
        }
        // Unchanged input, ignoring whitespace, finishes without setting RESULT_OK.
        if(isLocationChanged(originLocation,result)){
            intent.putExtra("location",result);
            setResult(RESULT_OK, intent);
            finish();
        }else{//无任何改变
            finish();
        }
    }

    /**
     * Steps up one level at a time. The shared adapter field is replaced with one for the list
     * being shown again. Only at province level does it close the screen.
     */
    private void goBack(){
        if(areaList.getVisibility()==View.VISIBLE){//city
            String[] newCitis=citysMap.get(province);
            areaList.setVisibility(View.GONE);
            adapter=new LocationListAdapter(context,newCitis);
            cityList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            cityList.setVisibility(View.VISIBLE);
        }else if(cityList.getVisibility()==View.VISIBLE){//province
            cityList.setVisibility(View.GONE);
            adapter=new LocationListAdapter(context,provinceName);
            provinceList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            provinceLayout.setVisibility(View.VISIBLE);
        }else{
            finish();
        }
    }

    /**
     * Runs from onResume, so a security-mode change made while the screen was away is picked up on
     * return.
     */
    private void updateTitleTheme() {
        View headView=findViewById(ViewIds.main_head);
        if("running_switch_on".equals(
                AKeyManager.getInstance().getSecMode())){
            headView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backView.setBackgroundResource(DrawableRes2.sec_title_selector);
        }else{
            headView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    private void init(){
        originLocation=getIntent().getStringExtra("location");
        confirmView=findViewById(ViewIds.tv_address_confirm);
        provinceLayout=findViewById(ViewIds.province_ll);
        provinceList =findViewById(ViewIds.province_list);
        cityList=findViewById(ViewIds.citis_list);
        areaList=findViewById(ViewIds.area_list);
        inputEdit=findViewById(ViewIds.location_input);
        // The previous location is shown as it was passed in. The cursor is placed at its end only
        // when it exists.
        inputEdit.setText(originLocation);
        if(originLocation !=null)
            inputEdit.setSelection(originLocation.length());
        backView=(TextView)findViewById(ViewIds.tv_title_back);
        backView.setOnClickListener(this::onBackClick);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String proName =(String) parent.getItemAtPosition(position);
                province=proName;

                // This is null for a province whose JSON entry had no "c" node, because parsing
                // skips the map entry in that case.
                String[] newCitys=citysMap.get(proName);
                provinceLayout.setVisibility(View.GONE);
                adapter=new LocationListAdapter(context,newCitys);
                cityList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                cityList.setVisibility(View.VISIBLE);
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String cityName =(String)parent.getItemAtPosition(position);
                citis=cityName;
                // areasMap is keyed by province and city name together, so cities with the same
                // name in different provinces stay apart.
                String[] area=areasMap.get(province+"\u0000"+cityName);//如果为null。则代表此城市无区域
                if(area!=null){
                    cityList.setVisibility(View.GONE);
                    adapter=new LocationListAdapter(context,area);
                    areaList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    areaList.setVisibility(View.VISIBLE);
                }else {
                    Intent intent=new Intent();
                    String result=province+" "+citis;
                    // Unlike isLocationChanged, this is a plain equals. Whitespace differences
                    // count as a change here, and a null originLocation always counts as changed.
                    if(!result.equals(originLocation)) {
                        intent.putExtra("location", result);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{//无任何改变
                        finish();
                    }
                }
            }
        });
        areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String areaName=(String)parent.getItemAtPosition(position);
                areas=areaName;
                Intent intent=new Intent();
                String result=province+" "+citis+" "+areas;
                if(isLocationChanged(originLocation,result)){
                    intent.putExtra("location",result);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {//无任何改变
                    finish();
                }
            }
        });

        bindConfirmClick();

        // provinceName must already be filled by parseCountryJson before this runs.
        adapter=new LocationListAdapter(this, provinceName);
        provinceList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void hideKeyboard(IBinder token){
        if(token != null){
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Uses the "cn" list only when the device language is exactly "zh-CN". Any other language gets
     * "en".
     */
    private void parseCountryJson(){
        try {
            JSONArray page;
            if(DeviceUtils.getLanguage().equals("zh-CN")){
                page = addressJson.getJSONArray("cn");
            }else{
                page = addressJson.getJSONArray("en");
            }
            // A JSONException anywhere stops the whole parse. Provinces not yet reached stay null
            // in provinceName.
            provinceName = new String[page.length()];
            for (int i = 0; i < page.length(); i++) {
                JSONObject item= null;
                item = page.getJSONObject(i);
                String province = item.getString("p");
                provinceName[i] = province;
                JSONArray cityList = null;
                try{//判断city节点
                    cityList = item.getJSONArray("c");
                }catch (Exception e){
                    // A province without cities keeps its name in the list but gets no citysMap
                    // entry.
                    continue;
                }
                String[] citys = new String[cityList.length()];
                for (int j = 0; j < cityList.length(); j++) {
                    JSONObject  cityJson= null;
                    cityJson = cityList.getJSONObject(j);
                    String name = cityJson.getString("n");
                    citys[j] = name;

                    JSONArray areasList = null;
                    try{//判断area节点
                        areasList = cityJson.getJSONArray("a");
                    }catch (Exception e){
                        // A city without areas keeps its name in citys but gets no areasMap entry.
                        // City clicks rely on that absence to finish at city level.
                        continue;
                    }
                    String[] areas = new String[areasList.length()];
                    for(int k=0;k<areasList.length();k++){
                        JSONObject areaJson=areasList.getJSONObject(k);
                        String areaName=areaJson.getString("s");
                        areas[k]=areaName;
                    }
                    areasMap.put(province + "\u0000" + name, areas);
                }
                citysMap.put(province, citys);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dropped once parsed, because the arrays and maps now hold everything the lists need.
        addressJson = null;
    }

    private void loadCountryData(){
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = getAssets().open("global_country_data.json");
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            try {
                // Only the first line is read, so the asset must hold the whole JSON object on one
                // line.
                String line=reader.readLine();
                addressJson=new JSONObject(line);
            }
            catch (IOException e) {
                e.printStackTrace();
            }catch (JSONException e){
                e.printStackTrace();
            }
        }  catch (IOException e) {
            e.printStackTrace();
        } finally {
            try{//三种情况下都要确保能关掉
                reader.close();
                is.close();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加确认事件监听
     */
    private void bindConfirmClick() {
        confirmView.setOnClickListener(this::onConfirmClick);
    }

    /**
     * An empty or null origin always counts as changed. Otherwise all whitespace is removed before
     * comparing, so "A B" and "AB" are treated as the same location.
     */
    private boolean isLocationChanged(String originValue, String newValue)
    {
        if(TextUtils.isEmpty(originValue))
        {
            return true;
        }
        Pattern p = Pattern.compile("\\s*");
        Matcher isOriginValueMatches = p.matcher(originValue);
        Matcher isNewValueMatches = p.matcher(newValue);
        return !TextUtils.equals(isOriginValueMatches.replaceAll(""), isNewValueMatches.replaceAll(""));
    }

    /**
     * 在省份列表的范围内按下时，隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Checked only on ACTION_DOWN. The event is always passed on to super, so list clicks
            // still work.
            if (isTouchInsideView(provinceList,event)&&v!=null) {
                this.hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Only the vertical range is tested, and its edges are excluded. The horizontal position is
     * ignored.
     */
    private boolean isTouchInsideView(View view,MotionEvent event){
        boolean isInside=false;
        //判断光标在view 的上下背定的范围内。
        if(view!=null){
            // The starting values are overwritten by getLocationInWindow.
            int[] location={view.getLeft(),view.getTop()};
            view.getLocationInWindow(location);
            int top=location[1];
            int bottom=top+view.getHeight();
            if(event.getRawY()>top&&event.getRawY()<bottom){
                isInside=true;
            }
        }
        return isInside;
    }

    /**
     * 返回按钮
     * @param view
     */
    private void onBackClick(View view){
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.location_province);
        // Order matters: init binds provinceName, which exists only after the load and then the
        // parse.
        loadCountryData();
        parseCountryJson();
        init();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps up one level instead of closing. super is not called for this key.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            goBack();
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTitleTheme();
    }
}
