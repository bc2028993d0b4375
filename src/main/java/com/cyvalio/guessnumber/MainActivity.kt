/*
 * Runs a number-guessing game screen: ten digit buttons, a submit button and a reveal button
 * forward input to GameViewModel, and LiveData observers redraw the buttons, range indicator,
 * attempt counter and messages from its state. Maximum attempts and range are read from shared
 * preferences before the first game starts and are written back whenever a settings dialog changes
 * them. Once ads finish initializing, a rewarded-ad helper is created, and on a countdown tick the
 * player may watch an ad for an extra life. Declining, a failed ad, or closing the ad without a
 * reward ends the game.
 */
package com.cyvalio.guessnumber

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.MenuCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import com.cyvalio.guessnumber.adinit.AdsInitStatus
import com.cyvalio.guessnumber.adreward.AdReward
import com.cyvalio.guessnumber.ads.AdsInitializer
import com.cyvalio.guessnumber.ads.RewardedAdHelper
import app.dialog.BaseActivity
import app.dialog.LicenseDialog
import app.dialog.newAlertDialogBuilder
import app.dialog.showWithLifecycle
import com.cyvalio.guessnumber.databinding.ActivityMainBinding
import com.cyvalio.guessnumber.game.GameState
import com.cyvalio.guessnumber.game.GameViewModel
import com.cyvalio.guessnumber.util.IntentHelper

class MainActivity : BaseActivity() {

    companion object {
        private const val PREFERENCES_FILENAME = "Preferences.dat"

        private const val KEY_MAX_ATTEMPTS = "MaxAttempt"
        private const val KEY_MAX_RANGE = "MaxRange"
    }

    private val viewModel: GameViewModel by viewModels()
    private var rewardedAd: RewardedAdHelper? = null

    /**
     * Built on first access, which is setContentView in onCreate, and used only from the main
     * thread, so the lazy delegate skips synchronization.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityMainBinding.inflate(layoutInflater)
    }

    private val fadeInAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(this@MainActivity, R.anim.fade_in)
    }

    /**
     * One listener instance is shared by all ten digit buttons; the button's tag tells them apart.
     */
    private val numberClickListener = View.OnClickListener { v -> onNumberButtonClick(v) }

    /**
     * Initialized on first use in applyGameState, so digits get their tags and click listeners
     * only once the first game state is delivered. Each tag equals the list index, so button7 gets
     * tag 7, which onNumberButtonClick reads back as the chosen digit.
     */
    private val numberButtons: List<Button> by lazy {
        listOf(
            binding.button0, binding.button1, binding.button2, binding.button3, binding.button4,
            binding.button5, binding.button6, binding.button7, binding.button8, binding.button9
        ).onEachIndexed { i, btn ->
            btn.tag = i
            btn.setOnClickListener(numberClickListener)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(binding.root)

        loadPreferences()
        setupSystemBars()
        setupListeners()
        initAds()

        // Observers and the first game start wait until the root view has been laid out. The first
        // state delivered then reaches views that have already been measured.
        if (ViewCompat.isLaidOut(binding.root) && !binding.root.isLayoutRequested) {
            observeViewModel()
            viewModel.startNewGame()
        } else {
            binding.root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // The listener is removed before anything else, so later layout passes do not
                    // register the observers again or restart the game.
                    v.removeOnLayoutChangeListener(this)
                    observeViewModel()
                    viewModel.startNewGame()
                }
            })
        }
    }

    private fun loadPreferences() {
        val preferences = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE)
        // When nothing has been saved yet, the defaults are 6 attempts and a range of 100.
        viewModel.setMaxAttempts(preferences.getInt(KEY_MAX_ATTEMPTS, 6))
        viewModel.setMaxRange(preferences.getInt(KEY_MAX_RANGE, 100))
    }

    private fun savePreferences() {
        // The core-ktx edit block applies the changes asynchronously by default. It reads both
        // values back from the view model, so callers must update the view model first.
        getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE).edit {
            putInt(KEY_MAX_ATTEMPTS, viewModel.maxAttempts)
            putInt(KEY_MAX_RANGE, viewModel.maxRange)
        }
    }

    private fun setupSystemBars() {
        setSupportActionBar(binding.toolbar)
        IntentHelper.setSystemBarColor(this, ContextCompat.getColor(this, R.color.system_bar))
    }

    private fun setupListeners() {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            binding.gameOverMessageView,
            TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
        )

        binding.attemptCountView.setOnClickListener { onAttemptCountClick(it) }
        binding.submitButton.setOnClickListener { onSubmitClick(it) }
        binding.revealButton.setOnClickListener { onRevealClick(it) }
    }

    private fun onAttemptCountClick(attemptBtn: View?) {
        showMaxAttemptsDialog()
    }

    private fun onSubmitClick(view: View) {
        view.startAnimation(fadeInAnimation)
        viewModel.submitGuess()
    }

    private fun onRevealClick(view: View) {
        view.startAnimation(fadeInAnimation)
        viewModel.revealAnswer()
    }

    private fun onNumberButtonClick(v: View) {
        v.startAnimation(fadeInAnimation)
        // Only views tagged in numberButtons reach this method, so the Int cast matches how the
        // tags were set.
        viewModel.selectNumber(v.tag as Int)
    }

    private fun showMaxAttemptsDialog() {
        val labels = resources.getStringArray(R.array.attempts_labels)
        val values = resources.getIntArray(R.array.attempts_values)
        // If the stored value is missing from the array, indexOf returns -1 and the dialog opens
        // with no item checked.
        val currentIndex = values.indexOf(viewModel.maxAttempts)

        newAlertDialogBuilder(this, R.style.AppTheme)
            .setTitle(R.string.menu_set_max_attempts)
            .setSingleChoiceItems(labels, currentIndex) { dialog, which ->
                viewModel.setMaxAttempts(values[which])
                savePreferences()
                viewModel.startNewGame() // تطبيق فوري
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setCancelable(true)
            .create()
            .showWithLifecycle()
    }

    private fun showRangeDialog() {
        val labels = resources.getStringArray(R.array.range_labels)
        val values = resources.getIntArray(R.array.range_values)
        val currentIndex = values.indexOf(viewModel.maxRange)

        newAlertDialogBuilder(this, R.style.AppTheme)
            .setTitle(R.string.menu_set_range)
            .setSingleChoiceItems(labels, currentIndex) { dialog, which ->
                viewModel.setMaxRange(values[which])
                savePreferences()
                viewModel.startNewGame()
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setCancelable(true)
            .create()
            .showWithLifecycle()
    }

    private fun showAboutDialog() {
        LicenseDialog(this, R.style.AppTheme, R.mipmap.ic_launcher, R.raw.about).show(false)
    }

    // --- مشاهدة إعلان لإعطاء محاولة إضافية ---
    private fun offerExtraLife() {
        // The property is copied to a local so the null check and the isReady call apply to the
        // same instance.
        val ad = rewardedAd
        if (ad != null && ad.isReady()) {
            newAlertDialogBuilder(this, R.style.AppTheme)
                .setIcon(R.drawable.ic_favorite_off)
                .setTitle(R.string.dialog_watch_rewarded_ad_title)
                .setMessage(R.string.dialog_watch_rewarded_ad_message)
                .setPositiveButton(R.string.dialog_watch_rewarded_ok_button) { _, _ ->
                    rewardedAd?.show(this)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    viewModel.endGame() // انتهاء اللعبة عند رفض الإعلان
                }
                .setCancelable(false)
                .create()
                .showWithLifecycle()
        } else {
            viewModel.endGame() // انتهاء اللعبة إذا لم يكن الإعلان جاهزاً
        }
    }

    // --- معالجة الحالات ---
    private fun onGameStateChanged(state: GameState?) {
        // A null state is ignored.
        state?.let {
            applyGameState(it)
            when (it) {
                // While playing, the indicator is reset to the view model's current bounds.
                GameState.PLAY -> binding.indicatorView.setRange(viewModel.currentMin, viewModel.currentMax)
                GameState.VICTORY -> { startConfetti(); updateStatusViews() }
                GameState.DEFEAT -> updateStatusViews()
            }
        }
    }

    private fun applyGameState(state: GameState) {
        val isPlaying = state == GameState.PLAY
        // Digit text turns to the disabled colour whenever the game is not in PLAY.
        val textColor = ContextCompat.getColor(this, if (isPlaying) R.color.num_button_text else R.color.num_button_text_disabled)

        numberButtons.forEach { btn ->
            btn.isEnabled = isPlaying
            btn.setTextColor(textColor)
        }

        // INVISIBLE rather than GONE keeps the layout space, so swapping the indicator and the
        // game-over message does not shift other views.
        binding.indicatorView.visibility = if (isPlaying) View.VISIBLE else View.INVISIBLE
        binding.gameOverMessageView.visibility = if (isPlaying) View.INVISIBLE else View.VISIBLE

        // تغيير أيقونة زر الإدخال بناءً على حالة اللعبة
        binding.submitButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            if (isPlaying) R.drawable.ic_keyboard_return else R.drawable.ic_replay,
            0, 0
        )
    }

    private fun updateStatusViews() {
        // The counter's accessibility description and visible text come from the same
        // attemptCount, so they stay in sync.
        binding.attemptCountLayout.contentDescription = getString(R.string.accessibility_attempt_count, viewModel.attemptCount)
        binding.attemptCountView.text = getString(R.string.attempt_count, viewModel.attemptCount)

        // The when covers every GameState, so it needs no else branch.
        binding.gameOverMessageView.text = when (viewModel.currentGameState) {
            GameState.PLAY -> ""
            GameState.VICTORY -> getString(R.string.congratulations, viewModel.targetNumber)
            GameState.DEFEAT -> getString(R.string.oops, viewModel.targetNumber)
        }
        // Every status refresh clears the hint message. After an attempts update, any earlier
        // message text is blanked.
        binding.messageView.text = ""
    }

    private fun observeViewModel() {
        // Each observer is tied to this activity's lifecycle, so callbacks arrive only while it is
        // at least started and stop on destroy.
        viewModel.gameState.observe(this) { onGameStateChanged(it) }
        viewModel.countdownTick.observe(this) { onCountdownTick(it) }
        viewModel.range.observe(this) { onRangeChanged(it) }
        viewModel.message.observe(this) { onMessageChanged(it) }
        viewModel.attempts.observe(this) { onAttemptsChanged(it) }
    }

    private fun onAttemptsChanged(attempts: Int?) {
        updateStatusViews()
    }

    private fun onMessageChanged(message: String?) {
        binding.messageView.text = message
    }

    /**
     * The final false argument is passed through to updateRange. This is unlike the PLAY case,
     * which calls setRange.
     */
    private fun onRangeChanged(currentRange: Pair<Int, Int>) {
        binding.indicatorView.updateRange(currentRange.first, currentRange.second, false)
    }

    /**
     * The tick value is ignored. Nothing happens unless a rewarded ad exists and is ready.
     */
    private fun onCountdownTick(currentTick: Long?) {
        if (rewardedAd?.isReady() == true) {
            offerExtraLife()
        }
    }

    // --- Ads Handling ---
    private fun createRewardedAd(): RewardedAdHelper {
        val adUnitId = getString(R.string.ad_bonus_life_reward_id)
        // A failed ad ends the game. When the ad is closed, a non-null reward grants an extra life
        // and a null reward ends the game.
        val adEventListener = object : RewardedAdHelper.Listener {
            override fun onAdFailed() {
                viewModel.endGame()
            }
            override fun onAdClosed(rewardItem: AdReward?) {
                if (rewardItem != null) viewModel.grantExtraLife()
                else viewModel.endGame()
            }
        }
        return RewardedAdHelper(this, adUnitId, adEventListener)
    }

    /**
     * rewardedAd stays null until this callback runs, so extra-life offers are unavailable before
     * ads initialize.
     */
    private fun onAdsInitialized(status: AdsInitStatus) {
        rewardedAd = createRewardedAd()
        binding.bannerAdView.loadAd()
    }

    /**
     * The banner ad and confetti are paused with the activity and resumed in onResume.
     */
    override fun onPause() {
        super.onPause()
        binding.bannerAdView.pause()
        binding.confettiView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.bannerAdView.resume()
        binding.confettiView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.bannerAdView.destroy()
    }

    // --- Menu ---
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Group dividers are enabled before the menu is inflated.
        MenuCompat.setGroupDividerEnabled(menu, true)
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Handled items return true; unknown ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mnuNewGame -> viewModel.startNewGame()
            R.id.mnuSetMaxAttempts -> showMaxAttemptsDialog()
            R.id.mnuSetRange -> showRangeDialog()
            R.id.action_share -> {
                IntentHelper.shareApp(this, packageName)
                // Share and store-page actions also record an analytics event under the Options
                // category.
                trackEvent("Options", "share", "")
            }
            R.id.action_visitGP -> {
                IntentHelper.openStorePage(this, packageName)
                trackEvent("Options", "visit_gp", "")
            }
            R.id.action_about -> showAboutDialog()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    // --- Animations ---
    private fun startConfetti() {
        // Started only from the VICTORY branch of onGameStateChanged.
        binding.confettiView.start()
    }

    private fun initAds() {
        // Initialization reports back through onAdsInitialized, which creates the rewarded ad and
        // loads the banner.
        AdsInitializer.initialize(this) { onAdsInitialized(it) }
    }
}
