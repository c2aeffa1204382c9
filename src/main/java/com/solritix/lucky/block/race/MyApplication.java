/*
 * Starts analytics when the process begins: after the base application setup, it activates
 * AppMetrica with the key from the id_app_metrica string resource and turns on automatic tracking
 * of activity lifecycle events.
 */
package com.solritix.lucky.block.race;

import androidx.multidex.MultiDexApplication;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class MyApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // Создание расширенной конфигурации библиотеки.
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.id_app_metrica)).build();
        // Инициализация AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config);
        // Отслеживание активности пользователей.
        YandexMetrica.enableActivityAutoTracking(this);

    }
}
