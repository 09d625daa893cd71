/*
 * Plays a CPU cooling sequence, then shows a simulated temperature range. onCreate binds the views
 * and starts country detection. The one onCountryDetected call picks Celsius or Fahrenheit,
 * derives min and max readings around the sensor value, and schedules the fan animations and then
 * the result animation. When the result animation ends, the content layout shows the low and high
 * temperatures and counts up their difference in the chosen unit.
 */
package krk.anime.animekeyboard.boost;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.airbnb.lottie.LottieAnimationView;

import androidx.annotation.Nullable;

import java.text.DecimalFormat;

import base.ActivityState;
import base.BaseActivity;
import boostutils.RandomUtils;
import boostutils.TemperatureReading;
import boostutils.TemperatureSensor;
import krk.anime.animekeyboard.R;
import krk.anime.animekeyboard.ui.KeyboardMainActivity;

public class AMCpuCoolActivity extends BaseActivity implements AMCountryUtils.CountryCallback {

    public LottieAnimationView loadingAnimation, fanAnimationOne, fanAnimationTwo, resultAnimation;
    public RelativeLayout contentLayout;
    public TextView lowTempText, highTempText;
    /**
     * Both are built around the sensor reading in onCountryDetected and keep their initial values
     * if reading the sensor throws.
     */
    public TemperatureReading maxTemp = new TemperatureReading(), minTemp = new TemperatureReading();
    /**
     * Max minus min in Celsius; it stays 0 if the sensor read throws.
     */
    public float tempRange;
    public AMTemperatureUnit temperatureUnit;

    public AMCounterTextView counterText;
    public DecimalFormat tempFormat = new DecimalFormat("0.0");
    /**
     * Compared case-insensitively with a SIM or network country code to select Fahrenheit.
     */
    public final String[] fahrenheitCountries = {"US", "PW", "FM", "MH", "BS", "BZ", "LR", "KY"};

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onCountryDetected(final String countryCode, AMCountryUtils.Method detectionMethod) {
        temperatureUnit = AMTemperatureUnit.CELSIUS;

        // Only telephony sources can switch to Fahrenheit; a locale result always keeps Celsius.
        // For example, the network code "us" upper-cases to "US" and matches.
        if (detectionMethod != AMCountryUtils.Method.LOCALE) {
            for (String country : fahrenheitCountries) {
                try {
                    if (country.toUpperCase().equals(countryCode.toUpperCase())) {
                        temperatureUnit = AMTemperatureUnit.FAHRENHEIT;
                    }
                } catch (Exception ignored) {
                }
            }
        }

        try {
            TemperatureReading temperatureReading = TemperatureSensor.read();

            // Clamps the reading into the 30 to 50 °C range before the random spread is applied.
            if (temperatureReading.getCelsius() < 30) {
                temperatureReading.setCelsius(30);
            } else if (temperatureReading.getCelsius() > 50) {
                temperatureReading.setCelsius(50);
            }
            // Random offsets from RandomUtils.randomInt with bounds 0 and 8 widen the range.
            // Example: a 27 °C reading clamps to 30, and offsets 5 and 3 give max 35, min 27 and
            // tempRange 8.
            int highTemp = RandomUtils.randomInt(getAppContext(),0, 8);
            int lowTemp = RandomUtils.randomInt(getAppContext(),0, 8);
            maxTemp.setCelsius(temperatureReading.getCelsius() + highTemp);
            minTemp.setCelsius(temperatureReading.getCelsius() - lowTemp);
            tempRange = maxTemp.getCelsius() - minTemp.getCelsius();

        } catch (Exception ignored) {
        }

        // Timeline: the fans start 4000 ms after detection; 4000 ms later they hide and the result
        // animation plays. Its end listener is added below, before it can play.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fanAnimationOne.setVisibility(View.VISIBLE);
                fanAnimationTwo.setVisibility(View.VISIBLE);
                fanAnimationOne.playAnimation();
                fanAnimationTwo.playAnimation();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fanAnimationOne.setVisibility(View.GONE);
                        fanAnimationTwo.setVisibility(View.GONE);

                        resultAnimation.setVisibility(View.VISIBLE);
                        resultAnimation.playAnimation();
                    }
                }, 4000);
            }
        }, 4000);

        resultAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // UI work is skipped if the activity is no longer alive when the result animation
                // ends.
                if (ActivityState.isAlive(AMCpuCoolActivity.this)) {
                    contentLayout.setVisibility(View.VISIBLE);
                    loadingAnimation.setVisibility(View.GONE);
                    resultAnimation.setVisibility(View.GONE);

                    lowTempText.setText(formatTemperature(minTemp.getCelsius(), minTemp.getFahrenheit()));
                    highTempText.setText(formatTemperature(maxTemp.getCelsius(), maxTemp.getFahrenheit()));

                    counterText.setSuffix(getUnitSuffix());
                    counterText.setDecimalFormat(tempFormat);
                    // Counts from 0 to the range in the selected unit over 2000 ms, with one
                    // decimal and the unit suffix.
                    counterText.animateValues(2000, 0, temperatureUnit == AMTemperatureUnit.CELSIUS
                            ? tempRange : maxTemp.getFahrenheit() - minTemp.getFahrenheit());
                }
            }
        });
    }

    /**
     * Takes the value for the current unit, formats it to one decimal and appends the suffix; 35
     * °C in Celsius gives "35.0°C".
     */
    public String formatTemperature(float celsius, float fahrenheit) {
        String suffix = getUnitSuffix();
        return tempFormat.format(temperatureUnit == AMTemperatureUnit.CELSIUS ? celsius : fahrenheit) + suffix;
    }

    public String getUnitSuffix() {
        return temperatureUnit == AMTemperatureUnit.CELSIUS ? "°C" : "°F";
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, KeyboardMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_cpu_cool);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor =  prefs.edit();

        loadingAnimation = findViewById(R.id.loadingAnimation);
        fanAnimationOne = findViewById(R.id.fanAnimationOne);
        fanAnimationTwo = findViewById(R.id.fanAnimationTwo);
        resultAnimation = findViewById(R.id.resultAnimation);

        contentLayout = findViewById(R.id.contentLayout);
        counterText = findViewById(R.id.counterText);

        lowTempText = findViewById(R.id.lowTempText);
        highTempText = findViewById(R.id.highTempText);

        ImageView backButton = findViewById(R.id.back_button);
        ImageView restartButton = findViewById(R.id.restartButton);

        // Celsius is the default until onCountryDetected runs. If detection never reports, none of
        // the animations are scheduled.
        temperatureUnit = AMTemperatureUnit.CELSIUS;

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing before starting the new instance keeps a single cooling screen on the
                // stack.
                finish();
                Intent intent = new Intent(AMCpuCoolActivity.this, AMCpuCoolActivity.class);
                startActivity(intent);
            }
        });

        // This activity is the callback, so results arrive at most once on the main thread through
        // the detection handler.
        AMCountryUtils.detectCountry(this, this);
    }
}
