package id.vern.wearlevelinsight.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import android.preference.PreferenceManager
import com.google.android.material.button.MaterialButton
import databinding.SplashBinding
import id.vern.wearlevelinsight.R
import edge.EdgeToEdgeHelper
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import permission.PermissionManager
import app.settings.ClickHandler
import splash.SplashAgreementAction
import app.backup.SplashClickListener
import app.backup.SplashLifecycleLauncher
import app.effects.BlurEffects
import app.ui.ChartUtils
import app.ui.DialogHelper
import app.ui.CrashHandler
import app.ui.DismissListener
import app.ui.HistoryDialogs
import app.ui.ScrollBottomCheck
import app.ui.ScrollBottomListener
import app.ui.SplashCountdownTimer
import app.backup2.SplashViewModel

/**
 * Splash flow driven by a ViewFlipper whose children are chosen by index. Child 2 is the
 * permission screen that onResume and advanceIfPermitted check for.
 */
class SplashActivity : AppCompatActivity() {

    val viewModel: Lazy<SplashViewModel> = viewModels()
    lateinit var binding: SplashBinding
    lateinit var permissionManager: PermissionManager

    companion object {
        const val DEFAULT_STATE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize global exception handler
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        // Inflasi layout secara manual menggunakan ViewBinding
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.activity_splash, null, false)
        val btnAgree: MaterialButton = HistoryDialogs.findChildViewById(view, R.id.agreeButton) as MaterialButton? ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.agreeButton)}")
        val btnDisagree: MaterialButton = HistoryDialogs.findChildViewById(view, R.id.disagreeButton) as MaterialButton? ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.disagreeButton)}")
        val btnEndorsement: MaterialButton = HistoryDialogs.findChildViewById(view, R.id.endorsementButton) as MaterialButton? ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.endorsementButton)}")
        val btnFaq: MaterialButton = HistoryDialogs.findChildViewById(view, R.id.faqButton) as MaterialButton? ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.faqButton)}")
        // The layout's root must be a ViewFlipper. The same view is passed as both the binding
        // root and its flipper.
        val flipper: ViewFlipper = view as ViewFlipper

        // Menyusun binding secara manual
        binding = SplashBinding(flipper, btnAgree, btnDisagree, btnEndorsement, btnFaq, flipper)

        // Set ContentView berdasarkan binding
        setContentView(binding.root)

        // Pastikan tema yang telah disimpan langsung diterapkan
        val sharedPrefName = PreferenceManager.getDefaultSharedPreferencesName(this)
        val prefs = getSharedPreferences(sharedPrefName, MODE_PRIVATE)
        val options = resources.getStringArray(R.array.theme_options)

        // Nilai default jika belum ada preferensi tersimpan
        val defaultMode = options[0]

        // Ambil string yang tersimpan dari SharedPreferences
        val savedMode = prefs.getString(getString(R.string.pref_collector_location), defaultMode)

        // Tentukan mode malam berdasarkan string yang tersimpan
        val mode = when (savedMode) {
            options[1] -> AppCompatDelegate.MODE_NIGHT_NO // Light Mode
            options[2] -> AppCompatDelegate.MODE_NIGHT_YES // Dark Mode
            else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM // System Theme
        }

        // Set tema berdasarkan mode malam yang ditentukan
        AppCompatDelegate.setDefaultNightMode(mode)
        Log.d("ThemeManager", "Theme initialized. Mode: $mode")

        // Terapkan Edge-to-Edge dengan EdgeToEdgeHelper
        EdgeToEdgeHelper.apply(this, binding.root)

        // Initialize permission manager
        permissionManager = PermissionManager(this)
        lifecycleScope.launch(block = SplashLifecycleLauncher(this))


        // Periksa apakah pengguna sudah menyetujui kebijakan
        val hasAgreed = prefs.getBoolean("key_agreements", false)
        // Until "key_agreements" is true, the agreement dialog is shown on every launch. On this
        // path routeStartFlow is not called from onCreate.
        if (!hasAgreed) {
            val onAgreeAction = SplashAgreementAction(this, 1)
            val onDisagreeAction = SplashAgreementAction(this, 2)

            DialogHelper.applyBlur(binding.root)
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_agreement, null)

            // Get views from the layout
            val scrollView: ScrollView = dialogView.findViewById(R.id.dialogScrollView)
            val messageTextView: TextView = dialogView.findViewById(R.id.dialogMessage)
            val agreeButton: MaterialButton = dialogView.findViewById(R.id.positiveButton)
            val disagreeButton: MaterialButton = dialogView.findViewById(R.id.negativeButton)
            val countdownTextView: TextView = dialogView.findViewById(R.id.countdownTimer)

            // Flags shared between the countdown timer and the scroll checks
            val timerFinished = Ref.BooleanRef()
            val scrolledToBottom = Ref.BooleanRef()

            // Load the disclaimer from the asset file
            val disclaimerText = try {
                assets.open("disclaimer.html").use { inputStream ->
                    val reader = BufferedReader(InputStreamReader(inputStream))
                    reader.readText()  // Read the content as a string
                }
            } catch (e: Exception) {
                "Error loading disclaimer: ${e.message}" // Clear error message in case of failure
            }

// Set formatted HTML to the TextView
            messageTextView.text = Html.fromHtml(disclaimerText, Html.FROM_HTML_MODE_COMPACT)

            // Initialize the SplashCountdownTimer
            val countdownTimer = SplashCountdownTimer(countdownTextView, agreeButton, this, timerFinished, scrolledToBottom).apply {
                start()
            }

            // Set up scroll listener to enable the agree button when the user scrolls to the end
            val scrollListener = ScrollBottomListener(scrollView, scrolledToBottom, timerFinished, agreeButton, this, countdownTextView)
            scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)

            // Initial check in case content is short and doesn't scroll
            scrollView.post(ScrollBottomCheck(scrollView, scrolledToBottom, timerFinished, agreeButton, this, countdownTextView))

            // Show the dialog window with the custom view
            val dialog = DialogHelper.showDialogWindow(this, dialogView, { BlurEffects.clearBlur(ChartUtils.rootView) })

            // setCancelable(false) also stops the back key from cancelling, so the dialog closes
            // only through its buttons or an explicit dismiss.
            dialog.setCancelable(false) // Dialog cannot be dismissed by tapping outside
            dialog.setOnDismissListener(DismissListener(1, countdownTimer))

            // Handle button actions
            agreeButton.setOnClickListener(ClickHandler(dialog, 1, onAgreeAction))
            disagreeButton.setOnClickListener(ClickHandler(dialog, 2, onDisagreeAction))

        } else { routeStartFlow()}
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only request code 1001 is handled here; results for any other code only reach the
        // superclass.
        if (requestCode == 1001) {
            val deniedPermissions = permissions.filterIndexed { index, _ ->
                grantResults[index] != PackageManager.PERMISSION_GRANTED
            }

            if (deniedPermissions.isNotEmpty()) {
                for ((_, permission) in deniedPermissions.withIndex()) {
                    Log.d("Permission", "Permission denied: $permission")
                }
            } else {
                Log.d("Permission", "All permissions granted")
            }

            // Panggil fungsi helper untuk logika setelah izin
            advanceIfPermitted(showToast = true)
        }
    }



    override fun onResume() {
        super.onResume()
        // The binding check keeps this from touching binding before it is set. Rechecking on
        // resume lets the flow continue after permissions are granted outside the app.
        if (::binding.isInitialized && binding.flipper.displayedChild == 2) { // Only check on the permission screen (index 2)
            advanceIfPermitted(showToast = false)
        }
    }

    /**
     * Advances only from child 2, so a late result or a resume cannot skip a different screen. The
     * toast appears only on an explicit permission result, not on resume.
     */
    fun advanceIfPermitted(showToast: Boolean) {
        if (permissionManager.hasAllPermissions()) {
            if (binding.flipper.displayedChild == 2) { // Pastikan hanya di layout permission
                binding.flipper.showNext()
            }
        } else {
            if (showToast) { // Tampilkan Toast hanya jika showToast = true
                Toast.makeText(this, "Permissions are required to proceed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun routeStartFlow() {
        val sharedPrefName = PreferenceManager.getDefaultSharedPreferencesName(this)
        val prefs = getSharedPreferences(sharedPrefName, MODE_PRIVATE)

        // Cek apakah purchase date sudah diatur
        val isPurchaseDateSet = prefs.getBoolean("is_purchase_date_set", false)

        // With a purchase date set, child 4 shows for 1 s, then HomeActivity starts and the splash
        // finishes so back does not return to it.
        if (isPurchaseDateSet) {
            binding.flipper.displayedChild = 4
            lifecycleScope.launch {
                delay(1000)
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }
        } else {
            binding.flipper.displayedChild = 0
            binding.faqButton.setOnClickListener(SplashClickListener(this, 0))
            binding.disagreeButton.setOnClickListener(SplashClickListener(this, 1))
            binding.agreeButton.setOnClickListener(SplashClickListener(this, 2))
            binding.endorsementButton.setOnClickListener(SplashClickListener(this, 3))

            // Runs in lifecycleScope, so the delays are cancelled if the activity is destroyed.
            // After 2 s it moves from child 0 to 1. If all permissions are held, it moves on again
            // after 1 s, about 3 s in total. Otherwise the system permission request is made.
            lifecycleScope.launch {
                delay(2000)
                binding.flipper.showNext()

                if (permissionManager.hasAllPermissions()) { delay(1000)
                    binding.flipper.showNext()
                } else { permissionManager.requestPermissions(this@SplashActivity) } // Minta izin jika belum diberikan
            }
        }
    }
}
