/*
 * Lets the user pick one of three background modes for a single app (allow, disallow or smart),
 * each shown as a row with a title, a summary and a radio button. The app comes from a
 * BackgroundSettingBean passed in the intent. Its type is refreshed from MelriNiaHelper and its
 * icon and label are filled in before the bean and type are posted to the CareSettingViewModel.
 * Every row, radio button and the "more" button gets a CareSettingClickListener with its own
 * index. An observer on the model's type LiveData updates the screen through ViewUpdateCallback.
 */
package com.motorola.melrinia.smartbackground.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.activity.viewModels
import app.base.BaseActivity
import app.melrinia.core.ViewUpdateCallback
import com.motorola.melrinia.R
import app.melrinia.util.MelriNiaHelper
import app.common.ErrorLogger
import z2.BackgroundSettingBean
import app.melrinia.settings.CareSettingClickListener
import app.battery.usage.CareSettingViewModel
import app.accelerate.util.BatteryUtils

class MelriNiaAppSettingActivity:BaseActivity() {

    private val tag = "MelriNiaAppSettingActivity"

    /**
     * Public, like the radio buttons and the time array, so objects handed this activity can reach
     * them.
     */
    val viewModel: CareSettingViewModel by viewModels()
    
    private lateinit var mTitleArray: Array<String>
    private lateinit var mSummaryArray: Array<String>
    lateinit var mCustomizeTimeArray: IntArray
    
    private lateinit var mAppIcon: ImageView
    private lateinit var mAppName: TextView

    lateinit var mRadioButtonAllow: RadioButton
    lateinit var mRadioButtonDisAllow: RadioButton
    lateinit var mRadioButtonSmart: RadioButton

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background_app_setting)
        // Each array needs at least three entries: index 0 is allow, 1 is disallow and 2 is smart.
        // A shorter array throws ArrayIndexOutOfBoundsException below.
        mTitleArray = resources.getStringArray(R.array.background_app_setting_titles)
        mSummaryArray = resources.getStringArray(R.array.background_app_setting_summaries)
        mCustomizeTimeArray = resources.getIntArray(R.array.background_smart_setting_times)
        val allowLayout = findViewById<View>(R.id.allow)
        val disallowLayout = findViewById<View>(R.id.disallow)
        val smartLayout = findViewById<View>(R.id.smart_manage)
        
        mAppIcon = findViewById(R.id.iv_icon)
        mAppName = findViewById(R.id.tv_label)
        
        allowLayout.findViewById<TextView>(R.id.title).text = mTitleArray[0]
        allowLayout.findViewById<TextView>(R.id.summary).text = mSummaryArray[0]

        disallowLayout.findViewById<TextView>(R.id.title).text = mTitleArray[1]
        disallowLayout.findViewById<TextView>(R.id.summary).text = mSummaryArray[1]

        smartLayout.findViewById<TextView>(R.id.title).text = mTitleArray[2]
        smartLayout.findViewById<TextView>(R.id.summary).text = mSummaryArray[2]

        val advancedSetting = findViewById<TextView>(R.id.btn_more)

        // The index selects the action the listener performs on click.
        advancedSetting.setOnClickListener(CareSettingClickListener(this, 0))
        
        // Every row includes its own radio_button, so the lookup is scoped to the row to get three
        // distinct buttons.
        mRadioButtonAllow = allowLayout.findViewById(R.id.radio_button)
        mRadioButtonDisAllow = disallowLayout.findViewById(R.id.radio_button)
        mRadioButtonSmart = smartLayout.findViewById(R.id.radio_button)
        
        
        // Rows use indices 1 to 3 and their buttons 4 to 6, so tapping either the row or the
        // button is handled.
        allowLayout.setOnClickListener(CareSettingClickListener(this, 1))
        disallowLayout.setOnClickListener(CareSettingClickListener(this, 2))
        smartLayout.setOnClickListener(CareSettingClickListener(this, 3))
        
        mRadioButtonAllow.setOnClickListener(CareSettingClickListener(this, 4))
        mRadioButtonDisAllow.setOnClickListener(CareSettingClickListener(this, 5))
        mRadioButtonSmart.setOnClickListener(CareSettingClickListener(this, 6))

        // The two-argument getParcelableExtra needs API 33. It returns null when the extra is
        // missing, and then initData does nothing and only null is posted.
        val bean = intent.getParcelableExtra("bean", BackgroundSettingBean::class.java)
        // initData writes the queried type into the bean in place, so the bean and type posted
        // next carry the refreshed value.
        initData(bean)
        viewModel.setting.postValue(bean)
        bean?.let {
            viewModel.typeLiveData.value.postValue(it.type)
        }
        // LiveData gives a newly active observer its latest value, so registering after the post
        // still delivers the type.
        viewModel.typeLiveData.value.observe(this, ViewUpdateCallback(5, this))
    }

    private fun initData(bean: BackgroundSettingBean?) {
        bean?.let {
            try {
                val packageName = it.packageName
                // If the query returns null, !! throws. The exception is caught and logged, and
                // the bean keeps the type it arrived with.
                val type = MelriNiaHelper.queryBackgroundSetting(it.uid, packageName)!!.type
                it.type = type
            } catch (e: Exception) {
                ErrorLogger.logException(e, StringBuilder("initData : "), tag)
            }
            // The bean's own icon and label are used only when both are present. Otherwise both
            // are loaded from the package manager.
            if (it.icon == null || TextUtils.isEmpty(it.label)) {
                try {
                    // A missing package throws NameNotFoundException. It is caught and logged,
                    // leaving the icon and name views unset.
                    val appInfo = packageManager.getPackageInfo(it.packageName, 0)
                    val applicationInfo = appInfo.applicationInfo!!
                    // The icon is built for the user handle derived from the bean's uid.
                    val icon = BatteryUtils.createIconBitmap(this, it.packageName,
                        applicationInfo.loadIcon(packageManager),
                        applicationInfo.targetSdkVersion, BatteryUtils.getUserHandle(BatteryUtils.getUserId(it.uid)))
                    mAppIcon.setImageBitmap(icon)
                    mAppName.text = applicationInfo.loadLabel(packageManager).toString()
                } catch (e: Exception) {
                    ErrorLogger.logException(e, StringBuilder("initData : "), tag)
                }
            } else {
                mAppIcon.setImageBitmap(it.icon)
                mAppName.text = it.label
            }
        }
    }
}
