/*
 * Shows the alarm list and puts the exact-alarm permission and a credit balance from AlarmCredits
 * in front of adding an alarm. onViewCreated connects the adapter's toggle, edit and delete
 * callbacks to the activity-scoped AlarmViewModel or to dialogs, then collects the view model's
 * alarms flow to fill the list. Pressing the add button checks the permission first. It then opens
 * the editor directly or, with no credits, runs a confirm dialog and a rewarded ad, using a
 * polling loading dialog if the ad isn't ready. Every outcome of that flow except a skipped ad, a
 * cancelled dialog or a declined prompt adds credits, refreshes the title card and runs the onDone
 * callback.
 */
package app.alarm.ui

import alarm.Alarm
import alarm.AlarmCredits
import android.app.Activity
import android.app.AlarmManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.galdabex.radioapp.R
import com.galdabex.radioapp.RewardedAdManager
import com.galdabex.radioapp.alarm.AlarmViewModel
import app.layout.RecyclerFabBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 概要: アラーム一覧を表示・管理する画面のFragment。
 * クラス: AlarmListFragment — アラーム一覧UI
 * 関数: setupRecyclerView でRecyclerViewを設定し、
 *        observeAlarms でアラーム一覧を監視して空表示/リスト表示を切り替える。
 *        追加ボタン押下時は権限とクレジットを確認し、必要なら広告フローを経てエディタを開く。
 */
class AlarmListFragment : Fragment() {

    companion object {
        fun create(): AlarmListFragment = AlarmListFragment()
    }

    /**
     * Holds a value only between onCreateView and onDestroyView. At any other time requireBinding
     * throws a NullPointerException.
     */
    private var binding: RecyclerFabBinding? = null
    private fun requireBinding() = binding!!

    private lateinit var viewModel: AlarmViewModel
    private lateinit var adapter: AlarmAdapter
    private lateinit var creditsManager: AlarmCredits
    /**
     * When true, requestAddAlarm skips the ad entirely and grants one credit directly. It is only
     * read here.
     */
    private var unlocked = false
    /**
     * Keeps the latest ad-loading dialog so that onDestroyView can close it.
     */
    private var loadingDialog: ProgressDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RecyclerFabBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is released here; requireBinding throws from this point until the next
        // onCreateView. A loading dialog still open is dismissed, which ends its polling and makes
        // a later load failure grant nothing.
        loadingDialog?.dismiss()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the credit title each time the fragment comes back to the foreground. The null
        // check skips the refresh when no view exists.
        if (binding != null) {
            updateCreditsView()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping the provider to the activity makes fragments of the same activity get the same
        // AlarmViewModel instance.
        viewModel = ViewModelProvider(requireActivity())[AlarmViewModel::class.java]
        creditsManager = AlarmCredits(requireContext())

        // The order matters. The adapter must exist before observeAlarms submits lists to it, and
        // setupCreditsButton reads creditsManager, which is assigned on the line above.
        setupRecyclerView()
        setupAddButton()
        setupCreditsButton()
        setupEmptyState()
        observeAlarms()
    }

    private fun setupRecyclerView() {
        adapter = AlarmAdapter(
            ::toggleAlarm,
            ::onAlarmEdit,
            ::onAlarmDelete
        )
        requireBinding().recyclerView.adapter = adapter
        requireBinding().recyclerView.layoutManager = LinearLayoutManager(context)
    }

    private fun toggleAlarm(alarm: Alarm) {
        viewModel.toggleAlarm(alarm)
    }

    private fun onAlarmEdit(alarm: Alarm) { openEditAlarm(alarm) }

    private fun onAlarmDelete(alarm: Alarm) { confirmDeleteAlarm(alarm) }

    /**
     * 広告ロード中ダイアログを表示し、広告準備完了後に広告を自動表示する。
     * ダイアログはキャンセル可能。時間内に準備できない場合はクレジットを付与する。
     */
    private fun showAdLoading(
        activity: Activity,
        rewardedAd: RewardedAdManager,
        onDone: (() -> Unit)?
    ) {
        // Gives up quietly if the fragment is already detached.
        val ctx = context ?: return
        val dialog = ProgressDialog(ctx).apply {
            setMessage(getString(R.string.alarm_list_loading_message))
            setCancelable(true)
            show()
        }
        loadingDialog = dialog

        // Set by the load-failure callback so the polling runnable stops. Without it, the failure
        // handler and the timeout branch could both grant a credit.
        var loadFailed = false
        rewardedAd.setLoadFailedCallback {
            loadFailed = true
            handleAdLoadFailed(dialog, onDone)
        }
        rewardedAd.loadAd()

        // Polls every 500 ms. Run k happens at 500·k ms and sees elapsed = 500·(k−1), so the
        // timeout branch fires on run 31, about 15.5 s after the dialog appears.
        val handler = Handler(Looper.getMainLooper())
        var elapsed = 0L
        handler.postDelayed(object : Runnable {
            override fun run() {
                // A dialog that is no longer showing ends the polling without any grant. This
                // covers a user cancel, onDestroyView, or a load failure already handled.
                if (!dialog.isShowing || loadFailed) {
                    return
                }
                // As soon as the ad is ready, the dialog closes and the normal ad flow takes over,
                // including its reward or failure handling.
                if (rewardedAd.isAdReady()) {
                    dialog.dismiss()
                    showRewardedAd(activity, rewardedAd, onDone)
                } else if (elapsed >= 15000L) {
                    dialog.dismiss()
                    creditsManager.addCredit()
                    updateCreditsView()
                    context?.let { Toast.makeText(it, R.string.alarm_list_fallback_toast, Toast.LENGTH_SHORT).show() }
                    onDone?.invoke()
                } else {
                    elapsed += 500
                    handler.postDelayed(this, 500)
                }
            }
        }, 500)
    }

    /**
     * 広告ロードに失敗した場合のクリーンアップ。
     * ダイアログを閉じてクレジットを付与する。
     */
    private fun handleAdLoadFailed(dialog: ProgressDialog, onDone: (() -> Unit)?) {
        // If the dialog is already closed, a failure reported later grants nothing. The dialog
        // closes when the ad has been shown, the timeout has fired or the user has cancelled.
        if (!dialog.isShowing) return
        dialog.dismiss()
        creditsManager.addCredit()
        updateCreditsView()
        context?.let { Toast.makeText(it, R.string.alarm_list_fallback_toast, Toast.LENGTH_SHORT).show() }
        onDone?.invoke()
    }

    /**
     * アラーム追加エディタダイアログを開く。IDをnullにして新規作成モード。
     */
    private fun openAddAlarm() {
        AlarmEditFragment.newInstance(null).show(childFragmentManager, "add_alarm")
    }

    /**
     * アラーム削除確認ダイアログを表示する。
     * OKタップでalarmを削除。
     */
    private fun confirmDeleteAlarm(alarm: Alarm) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.alarm_list_delete_confirm_title)
            .setMessage(R.string.alarm_list_delete_confirm_message)
            .setPositiveButton(R.string.alarm_list_confirm_delete_now) { _, _ ->
                deleteAlarm(alarm)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun deleteAlarm(alarm: Alarm) {
        viewModel.deleteAlarm(alarm)
    }

    /**
     * アラームエディタダイアログを開く。既存のアラームIDを指定して編集モード。
     */
    private fun openEditAlarm(alarm: Alarm) {
        AlarmEditFragment.newInstance(alarm.id).show(childFragmentManager, "edit_alarm")
    }

    /**
     * SCHEDULE_EXACT_ALARM 権限の説明ダイアログを表示する。
     * OKタップで [requestExactAlarmPermission] を呼ぶ。
     */
    private fun showExactAlarmRationale() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.alarm_list_exact_alarm_title)
            .setMessage(R.string.alarm_list_exact_alarm_message)
            .setPositiveButton(R.string.alarm_list_ok) { _, _ ->
                onRationaleConfirmed()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * 説明ダイアログOK後の処理。[requestExactAlarmPermission] を呼ぶ。
     */
    private fun onRationaleConfirmed() {
        requestExactAlarmPermission()
    }

    /**
     * リワード広告を再生し、結果に応じてクレジット付与・完了時の処理を行う。
     */
    private fun showRewardedAd(activity: Activity, rewardedAd: RewardedAdManager, onDone: (() -> Unit)?) {
        // The callbacks are passed in the order reward earned, skipped, failed. Only the first and
        // last grant credits and continue to onDone.
        rewardedAd.showAd(
            activity,
            { onRewardEarned(onDone) },
            { onAdSkipped() },
            { onAdFailed(onDone) }
        )
    }

    private fun onRewardEarned(onDone: (() -> Unit)?) {
        // A completed ad grants a full weekly batch. The failure and timeout fallbacks add a
        // single credit with addCredit.
        creditsManager.addWeeklyCredits()
        val cpw = creditsManager.getCreditsPerWeek()
        context?.let { Toast.makeText(it, it.getString(R.string.alarm_list_credits_earned, cpw), Toast.LENGTH_SHORT).show() }
        updateCreditsView()
        onDone?.invoke()
    }

    private fun onAdSkipped() {
        // 広告が閉じられた場合は何もしない
    }

    private fun onAdFailed(onDone: (() -> Unit)?) {
        creditsManager.addCredit()
        updateCreditsView()
        context?.let { Toast.makeText(it, R.string.alarm_list_fallback_toast, Toast.LENGTH_SHORT).show() }
        onDone?.invoke()
    }

    /**
     * 消費確認後に呼ばれる。広告の準備ができていれば広告を表示し、
     * できていなければロード中ダイアログを表示する。
     */
    private fun requestAddAlarm(onDone: (() -> Unit)?) {
        // Both the context and the activity are needed, the first for toasts and the second for
        // showing the ad. If either is missing, nothing happens.
        val ctx = context ?: return
        val activity = activity ?: return

        if (unlocked) {
            creditsManager.addCredit()
            updateCreditsView()
            Toast.makeText(ctx, R.string.alarm_list_fallback_toast, Toast.LENGTH_SHORT).show()
            onDone?.invoke()
            return
        }

        val rewardedAd = RewardedAdManager.getInstance()
        // A ready ad plays at once. Otherwise showAdLoading waits up to about 15.5 s before
        // falling back to one credit.
        if (rewardedAd.isAdReady()) {
            showRewardedAd(activity, rewardedAd, onDone)
        } else {
            showAdLoading(activity, rewardedAd, onDone)
        }
    }

    /**
     * クレジット確認ダイアログを表示する。表示前に広告を事前ロードし、
     * 「OK」を押すと広告表示フローへ進む。
     */
    private fun promptUseCredits(onDone: (() -> Unit)?) {
        val ctx = context ?: return
        val creditsPerWeek = creditsManager.getCreditsPerWeek()

        // Starts loading while the user reads the dialog, so the ad is often ready by the time
        // they confirm.
        RewardedAdManager.getInstance().loadAd()

        MaterialAlertDialogBuilder(ctx)
            .setTitle(R.string.alarm_list_use_credits_title)
            .setMessage(getString(R.string.alarm_list_use_credits_message, creditsPerWeek))
            .setPositiveButton(R.string.alarm_list_use_credits_now) { _, _ ->
                onCreditsConfirmed(onDone)
            }
            .setNegativeButton(R.string.alarm_list_buy_ok, null)
            .show()
    }

    /** 確認OK後の処理。広告表示フローへ移行する */
    private fun onCreditsConfirmed(onDone: (() -> Unit)?) {
        requestAddAlarm(onDone)
    }

    private fun updateCreditsView() {
        val credits = creditsManager.getCredits()
        // With a count of 3, for example, the title uses the with-credits string filled with 3.
        // With zero it uses the no-credits string.
        requireBinding().title.text = if (credits > 0) {
            getString(R.string.alarm_list_title_with_credits, credits)
        } else {
            getString(R.string.alarm_list_title_no_credits)
        }
        // Zero credits switches to the warning style: a red button with white text and a dark
        // error card. Any other count restores the transparent button and white card, and sets the
        // watch-and-add label.
        if (credits == 0) {
            requireBinding().actionButton.setBackgroundColor(requireContext().getColor(R.color.red))
            requireBinding().actionButton.setTextColor(requireContext().getColor(android.R.color.white))
            requireBinding().card.setCardBackgroundColor(requireContext().getColor(R.color.error_dark))
        } else {
            requireBinding().actionButton.setBackgroundColor(Color.TRANSPARENT)
            requireBinding().actionButton.setTextColor(requireContext().getColor(R.color.red))
            requireBinding().actionButton.text = getString(R.string.alarm_list_second_row_watch_add)
            requireBinding().card.setCardBackgroundColor(requireContext().getColor(android.R.color.white))
        }
    }

    private fun setupCreditsButton() {
        updateCreditsView()
        requireBinding().actionButton.setOnClickListener { onCreditsClick(it) }
    }

    /**
     * クレジットボタン押下時の処理。
     * 押下時点のクレジット状態に関わらず、確認ダイアログを表示する。
     */
    private fun onCreditsClick(clickedView: View) {
        // 押下時点の状態に関わらず、クレジット使用としてダイアログを表示
        promptUseCredits(null)
    }

    private fun setupEmptyState() {
        // 一覧が空の場合の表示/非表示は observeAlarms で制御。
    }

    private fun setupAddButton() {
        requireBinding().fab.setOnClickListener { onAddClick(it) }
    }

    /**
     * FAB/ボタン押下時の共通処理。
     * ①権限チェック分岐 ②「残クレジットあり→即エディタ」「なし→広告フロー」
     */
    private fun onAddClick(clickedView: View) {
        // Permission comes before credits, so without exact-alarm access no credit or ad flow
        // starts.
        if (!canScheduleExact()) {
            showExactAlarmRationale()
            return
        }
        if (creditsManager.hasCredits()) {
            // 残クレジットあり → 即エディタを開く（広告/ルール説明挟まない）
            openAddAlarm()
        } else {
            // 残クレジットなし → 広告フロー
            promptUseCredits { addAlarmAfterReward() }
        }
    }

    /**
     * リワード広告完了後にエディタを開く。[openAddAlarm] を呼ぶのみの単純委譲。
     */
    private fun addAlarmAfterReward() {
        openAddAlarm()
    }

    /**
     * SCHEDULE_EXACT_ALARM 権限状態を確認する。
     * API 31未満の場合は常に true。
     */
    private fun canScheduleExact(): Boolean {
        // From API 31 the system decides whether exact alarms are allowed. On older releases no
        // special access exists, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
            return alarmManager.canScheduleExactAlarms()
        }
        return true
    }

    /**
     * 権限がない場合、設定画面へ遷移させる処理。
     */
    private fun requestExactAlarmPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Opens the system settings screen without waiting for a result. The next press of the
            // add button checks the permission again.
            startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM))
        }
    }

    private fun observeAlarms() {
        // Collecting in the view lifecycle scope stops the collection at onDestroyView, before
        // binding is cleared. collectLatest drops the work for an older list when a newer one
        // arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.alarms.collectLatest { alarms ->
                adapter.submitList(alarms)
                // Exactly one of the empty-state row and the list is visible at any time. An empty
                // list shows only firstRow.
                requireBinding().firstRow.visibility = if (alarms.isEmpty()) View.VISIBLE else View.GONE
                requireBinding().recyclerView.visibility = if (alarms.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
