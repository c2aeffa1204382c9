/*
 * Main screen of the app. onCreate loads a banner ad whose open and click callbacks bump counters
 * in the "Metrica" preferences and report them to AppMetrica and Firebase, builds a three-tab
 * pager of ModsMapsFragment pages, and schedules a daily 19:00 broadcast to NotificationReceiver.
 * onResume counts each return to the screen and, when the static vpIsUpdate flag has been set
 * elsewhere, refreshes the pager once. The toolbar menu opens a star rating dialog or a share
 * chooser. Sharing may need a storage permission, so its action is kept in sharingListener and run
 * either at once or later from onRequestPermissionsResult under request code 200.
 */
package com.solritix.lucky.block.race.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solritix.lucky.block.race.R;
import com.solritix.lucky.block.race.ads.AdmobAdsHelper;
import com.solritix.lucky.block.race.fragments.ModsMapsFragment;
import com.solritix.lucky.block.race.items.MoreLinkItem;
import com.solritix.lucky.block.race.receivers.NotificationReceiver;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    /**
     * Static so other screens can read it; replaced only when the launching intent carries an
     * "args" bundle, otherwise it keeps what an earlier MainActivity stored.
     */
    public static ArrayList<MoreLinkItem> appLinksForAds;

    /**
     * Kept as a field because the star listeners are created before the dialog exists and dismiss
     * it through this reference; it is assigned just before show(), so it is set before any star
     * can be tapped.
     */
    AlertDialog dialogRateApp; //диалоговое окно для оценки игры


    /**
     * Requested together under code 200 by getPermis; the result handler looks only at the first
     * entry, READ_EXTERNAL_STORAGE.
     */
    public String[] PERMISSIONS_STORAGE = {          //доступ к разрешениям
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private AdView mAdBanner;

    @Override
        protected void onStart() {
        // Paired with the decrement in onStop, so the shared counter rises while this activity is
        // started and falls back when it stops.
        ++AdmobAdsHelper.countActivity;
        super.onStart();
         }

        @Override
        protected void onStop() {
            --AdmobAdsHelper.countActivity;
            super.onStop();
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //создание банера
        mAdBanner = findViewById(R.id.adView);
        //для обработки действий с рекламой
        mAdBanner.setAdListener(new AdListener() {
            // Counts openings of the main banner. The stored count is incremented, then read back
            // for reporting; apply updates the in-memory preferences at once, so the reads see the
            // new value. Example: a stored 2 becomes 3, AppMetrica gets "OpenAds" with attribute 3
            // plus "BannerMainOpen3", and Firebase gets "BannerMainOpen" and "BannerMainOpen3",
            // both with count 3.
            @Override
            public void onAdOpened() {
                //счетчик открытия рекламы
                SharedPreferences mSettings = getSharedPreferences("Metrica", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putInt("BannerMainOpen", mSettings.getInt("BannerMainOpen", 0)+1);
                editor.apply();

                //Yandex Metrica
                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("BannerMainOpen", mSettings.getInt("BannerMainOpen", 0));
                YandexMetrica.reportEvent("OpenAds",eventAttributes);
                YandexMetrica.reportEvent("BannerMainOpen"+mSettings.getInt("BannerMainOpen", 0));

                //Firebase Metrica
                Bundle params = new Bundle();
                params.putInt("count", mSettings.getInt("BannerMainOpen", 0));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                mFirebaseAnalytics.logEvent("BannerMainOpen", params);
                mFirebaseAnalytics.logEvent("BannerMainOpen"+mSettings.getInt("BannerMainOpen", 0), params);
                super.onAdOpened();
            }

            // Same scheme as onAdOpened, but for clicks, under the "BannerMainClick" key and the
            // "ClickAds" event.
            @Override
            public void onAdClicked() {
                //счетчик нажатий на рекламу
                SharedPreferences mSettings = getSharedPreferences("Metrica", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putInt("BannerMainClick", mSettings.getInt("BannerMainClick", 0)+1);
                editor.apply();

                //Yandex Metrica
                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("BannerMainClick", mSettings.getInt("BannerMainClick", 0));
                YandexMetrica.reportEvent("ClickAds",eventAttributes);
                YandexMetrica.reportEvent("BannerMainClick"+mSettings.getInt("BannerMainClick", 0));

                //Firebase Metrica
                Bundle params = new Bundle();
                params.putInt("count", mSettings.getInt("BannerMainClick", 0));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
                mFirebaseAnalytics.logEvent("BannerMainClick", params);
                mFirebaseAnalytics.logEvent("BannerMainClick"+mSettings.getInt("BannerMainClick", 0), params);

                super.onAdClicked();
            }
        });

        //загрузка банера
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // The listener is attached before loading, so open and click callbacks from this load are
        // not missed.
        mAdBanner.loadAd(adRequest);

        ViewPager mViewPager = findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's page titles.
        setupFragmentsInVP(mViewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            //Убираем заголовок по умолчанию
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Runs on every creation; the alarm is rebuilt each time and replaces the earlier one
        // rather than adding another.
        runNotify();

        //ссылки на другие приложения
        Bundle b = getIntent().getBundleExtra("args");
        if (b != null) {
            appLinksForAds = b.getParcelableArrayList("appLinksForAds");
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        //goto metrica
        metrica();
        //таким образом, если произошло добавление мода в избранное в maps, произойдет обнавление в favorite
        if (vpIsUpdate){
            vpIsUpdate = false;
            updateFragmentsInVPAdapter();
        }
    }

    /**
     * Counts entries to the main screen (every onResume) under "openMainMenu" and reports it like
     * the banner counters: a count of 5 yields AppMetrica "OpenActivity" plus "openMainMenu5", and
     * Firebase "openMainMenu" and "openMainMenu5" with count 5.
     */
    private void metrica(){
        //счетчик открытия активити
        SharedPreferences mSettings = getSharedPreferences("Metrica", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt("openMainMenu", mSettings.getInt("openMainMenu", 0)+1);
        editor.apply();

        //Yandex Metric
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("openMainMenu", mSettings.getInt("openMainMenu", 0));
        YandexMetrica.reportEvent("OpenActivity",eventAttributes);
        YandexMetrica.reportEvent("openMainMenu"+mSettings.getInt("openMainMenu", 0));

        //Firebase Metrica
        Bundle params = new Bundle();
        params.putInt("count", mSettings.getInt("openMainMenu", 0));
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("openMainMenu", params);
        mFirebaseAnalytics.logEvent("openMainMenu"+mSettings.getInt("openMainMenu", 0), params);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }
    @Override
    //Проверка какое меню союерало и выполнить действие
    public boolean onOptionsItemSelected(MenuItem item) {
        // The rate item returns true directly; the share item breaks out and still ends in the
        // superclass call below.
        switch (item.getItemId()) {

            //Оценить игру
            case R.id.action_rate_app:
                // Any star tap stores -1 under "COUNT" in these preferences.
                final SharedPreferences mSettings = getSharedPreferences("COUNT_TO_SHOW", Context.MODE_PRIVATE);  //получение доступа к сохраненным настройкам
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Inflated with a null parent because the dialog supplies its own container
                // through setView.
                View rateAppView = getLayoutInflater().inflate(R.layout.dialog_rate_app, null);
                //создание звезд

                final ImageView[] starsIv = new ImageView[]{

                        rateAppView.findViewById(R.id.star1),
                        rateAppView.findViewById(R.id.star2),
                        rateAppView.findViewById(R.id.star3),
                        rateAppView.findViewById(R.id.star4),
                        rateAppView.findViewById(R.id.star5)
                };
                //нажатие на звезду
                for (int i = 0; i < starsIv.length; i++) {
                    // нажатие на все кнопки, кроме 5-ой, только закрывает диалог
                    if (i != 4) {
                        // Indices 0 to 3, the first four stars, only close the dialog and store
                        // the count; only the fifth star (index 4) leads to the store page.
                        starsIv[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogRateApp.dismiss();
                                //обнуление количества запусков
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putInt("COUNT", -1);
                                editor.apply();
                            }
                        });
                    } else {    //нажатие на 5, сохранение оценки, переход в маркет


                        // Fifth star: stores the count first, then opens the store listing for
                        // this package and closes the dialog last.
                        starsIv[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //обнуление количества запусков
                                SharedPreferences.Editor editor = mSettings.edit();
                                editor.putInt("COUNT", -1);
                                editor.apply();
                                //переход в play market по пакету приложения
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                // The market: scheme is tried first; if no app handles it,
                                // ActivityNotFoundException switches to the Play Store web page
                                // for the same package id. The flags open the store as a separate
                                // task that is not kept once the user leaves it.
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                                try{
                                    startActivity(goToMarket);
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                                dialogRateApp.dismiss();
                            }
                        });
                    }
                }
                builder.setView(rateAppView);
                dialogRateApp = builder.create();
                dialogRateApp.show();
                return true;

            //поделиться игрой
            case R.id.action_share:
                // The catch applies only when the chooser is started within this call.
                try {

                    // Sharing may be delayed. If storage permission is missing below API 33, the
                    // listener runs later from onRequestPermissionsResult instead of here.
                    getPermission(new sharingInterfaceListener() {
                        @Override
                        public void onClickShare(Context context) {
                            // The shared text is share_description1, then the app name in «», then
                            // ". ", then share_description2, then the package name, so with this
                            // package it ends in com.solritix.lucky.block.race.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_description1) + "«" +
                                            context.getResources().getString(R.string.app_name) + "». " +
                                            getString(R.string.app_share_description2) + context.getPackageName());

                            intent.setType("text/plain");
                            context.startActivity(Intent.createChooser(intent, getString(R.string.share)));
                        }
                    });

                } catch (ActivityNotFoundException ignored) {
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores two notification strings in the "myNotify" preferences, then schedules a repeating
     * wake-up alarm that broadcasts to NotificationReceiver once a day.
     */
    private void runNotify() {
        //путь к файлу
        SharedPreferences mSettings = getSharedPreferences("myNotify", Context.MODE_PRIVATE);
        //сохранение данных
        SharedPreferences.Editor editor = mSettings.edit();
        //текст сообщения в статус баре телефона
        editor.putString("title_notify",  getResources().getString(R.string.notification_body_text));
        //текст сообщения внутри приложения
        editor.putString("description_notify", getResources().getString(R.string.notification_head_text));
        //сохранение данных
        editor.apply();

        // Picks the next 19:00:00: if today's is already past, the start moves to tomorrow.
        // Example: at 20:15 the first alarm is tomorrow at 19:00; at 18:30 it is today at 19:00.
        Calendar updateTime = Calendar.getInstance();
        Calendar currentTime = Calendar.getInstance();
        //установка времени для старта
        updateTime.set(Calendar.HOUR_OF_DAY, 19);
        updateTime.set(Calendar.MINUTE, 0);
        updateTime.set(Calendar.SECOND, 0);
        if (currentTime.after(updateTime)) {
            updateTime.add(Calendar.DATE, 1);
        }
        //вызов сервиса уведомлений
        Intent notifyIntent = new Intent(this, NotificationReceiver.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels a matching pending intent from an
        // earlier call and makes a new one, so only one daily alarm stays scheduled.
        PendingIntent recurringNotify = PendingIntent.getBroadcast(this,
                0, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP fires at wall-clock time and wakes the device; INTERVAL_DAY repeats it every
        // 24 hours from the first trigger.
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        //каждые 24 часа
        alarms.setRepeating(AlarmManager.RTC_WAKEUP,
                updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, recurringNotify);
    }
    //действия на разрешения
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 200, the one getPermis uses, is handled. An empty permissions array, as when
        // the request is interrupted, does nothing, and a Resources.NotFoundException from the
        // string lookups is swallowed.
        switch (requestCode) {
            case 200: {
                try {
                    if (permissions.length != 0) {
                        // разрешение получено - делимся игрой
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (sharingListener != null) {
                                sharingListener.onClickShare(this);
                            }

                        } else {
                            // разрешение не получено - сообщаем пользователю
                            Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                } catch (Resources.NotFoundException ignored) {
                }
            }
        }
    }


    /**
     * Creates three ModsMapsFragment pages that differ only by their "name" argument:
     * "mapDetails", "mapDetails2" and "favorite". The order of addNewFrag calls fixes the tab
     * order (maps, mods, favorite), each tab titled from a string resource.
     */
    private void setupFragmentsInVP(ViewPager viewPager) {

        Fragment fragmentMaps = new ModsMapsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", "mapDetails");
        fragmentMaps.setArguments(bundle);

        Fragment fragmentMods = new ModsMapsFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString("name", "mapDetails2");

        fragmentMods.setArguments(bundle1);

        Fragment fragmentFavorite = new ModsMapsFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("name", "favorite");
        fragmentFavorite.setArguments(bundle2);

        MyCustomVPAdapter adapter = new MyCustomVPAdapter(getSupportFragmentManager());

        adapter.addNewFrag(fragmentMaps, getString(R.string.tab_name_maps));
        adapter.addNewFrag(fragmentMods, getString(R.string.tab_name_mods));
        adapter.addNewFrag(fragmentFavorite, getString(R.string.tab_name_favorite));
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds pages and titles in two parallel lists. addNewFrag appends to both, so one index
     * selects a page together with its tab title.
     */
    static class MyCustomVPAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mStrText = new ArrayList<>();

        public MyCustomVPAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mStrText.get(position);
        }

        public void addNewFrag( Fragment fragment, String strText) {
            mFragments.add(fragment);
            mStrText.add(strText);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        /* для обновления viewPager'a*/
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every ModsMapsFragment makes notifyDataSetChanged treat
            // all three pages as changed, so the pager re-creates them and the favorite tab shows
            // current data.
            if (object instanceof ModsMapsFragment){
                return POSITION_NONE;
            }else {
                return POSITION_UNCHANGED;
            }
        }
    }


    public interface sharingInterfaceListener{
        void onClickShare(Context context);
    }
    sharingInterfaceListener sharingListener;


    //поделиться игрой
    public void getPermission(sharingInterfaceListener sharingInterfaceListener){
        // Stored first so the deferred path in onRequestPermissionsResult can still run it after
        // the request.
        sharingListener = sharingInterfaceListener;
        // At API 22 and below, permissions are granted at install time, and from API 33 storage
        // permissions can no longer be granted while plain text needs none, so sharing runs
        // immediately.
        if (!sdkVerHigh22() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            sharingListener.onClickShare(this);
        }else {
            //если версия андроид выше 6 то спрашиваем разрешение. если разрешение есть - ничего не делает, иначе спрашиваем разрешение
            if (getPermis(MainActivity.this)){
                // Reached on API 23 to 32 only when the write permission is already held; when
                // getPermis returns false, the request is in progress and sharing waits for the
                // result callback.
                sharingListener.onClickShare(this);
            }

        }
    }

    public boolean sdkVerHigh22(){

        // True from API 23 on, where permissions are granted at runtime.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }
    //проверка, и то и следующий метод вставлять в создания активити где спрашиваются разрешения
    //разрешение на работу с памятью устройства
    //если разрешения нет, то делаем запрос на разрешение и даем согласие, должно появиться окно с разрешением
    public boolean getPermis(Activity activity) {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only the write permission is checked, though both storage permissions are requested.
        // Returns true only if it is already granted; otherwise it starts the system request with
        // code 200 and returns false.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 200);
            return false;
        }
    }

    /**
     * Public and static so another screen can set it; read and cleared in onResume.
     */
    public static boolean vpIsUpdate = false;// для обновления viewPager a в OnResum

    public void updateFragmentsInVPAdapter(){
        // Finds the pager again by id; its adapter is set in onCreate, so this must run after
        // onCreate. Given MyCustomVPAdapter.getItemPosition, the notify call rebuilds every page.
        ViewPager mViewPager = findViewById(R.id.viewpager);
        PagerAdapter adapter = mViewPager.getAdapter(); //получит адаптер вьюПейджера
        adapter.notifyDataSetChanged(); //обновить данные
    }




}
