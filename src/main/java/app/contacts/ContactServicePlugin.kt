/*
 * Connects a Flutter method channel named "contact_service" to Android contacts and notification
 * features. It checks and requests runtime permissions, loads contacts through the content
 * resolver, and passes contact lists to a foreground service that adds them. Permission work runs
 * in an IO coroutine scope. When a system dialog must be shown, the Flutter result waits in
 * pendingResult until onRequestPermissionsResult answers it on the main dispatcher.
 * onAttachedToEngine must run before any call because it sets the channel, context and resolver;
 * the activity is needed only to show permission dialogs.
 */
package app.contacts

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.cavin.contact_service.services.ContactsAddService
import app.contact.ContactModel
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import notifications.SyncNotifications

/** ContactServicePlugin */
class ContactServicePlugin : FlutterPlugin, MethodCallHandler, ActivityAware,
    PluginRegistry.RequestPermissionsResultListener {

    /**
     * Shared by every handler: checks run on IO and each reply is launched on Main. It is
     * cancelled in onDetachedFromEngine.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Null while no activity is attached; permission requests that need a dialog then answer false
     * instead of prompting.
     */
    private var activity: Activity? = null

    /**
     * Routes by request code and returns true for the three codes this plugin issues, so the
     * embedding treats them as consumed; any other code returns false and is left to other
     * listeners.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {

        when (requestCode) {
            REQUEST_FOR_PERMISSIONS -> {

                var success = false

                // Code 0 asks for READ_CONTACTS and WRITE_CONTACTS together, so success needs
                // exactly two grants; a dismissed dialog can yield an empty array, which gives
                // false.
                if (grantResults.size == 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                ) {
                    success = true
                }

                if (pendingResult != null) {
                    // The reply is posted to the main thread, and the slot is cleared afterwards
                    // so a later callback cannot answer the same result twice.
                    scope.launch(Dispatchers.Main) {
                        pendingResult?.success(success)
                        pendingResult = null
                    }
                }
                return true
            }

            REQUEST_FOR_READ_CONTACTS, REQUEST_FOR_NOTIFICATIONS -> {
                var success = false

                // Only READ_CONTACTS or POST_NOTIFICATIONS was asked for, so exactly one grant is
                // expected. An empty array yields false.
                if (grantResults.size == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    success = true
                }

                // Same reply-and-clear step as for code 0.
                if (pendingResult != null) {
                    scope.launch(Dispatchers.Main) {
                        pendingResult?.success(success)
                        pendingResult = null
                    }
                }
                return true
            }

            else -> return false
        }
    }


    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        // Without this registration the grant outcome never reaches this plugin and pendingResult
        // would stay unanswered.
        binding.addRequestPermissionsResultListener(this)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "contact_service"
        )
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
        // Cached in the companion because the contact-loading branch reads it from there.
        contentResolver = context!!.contentResolver
    }


    override fun onDetachedFromActivity() {
        activity = null
    }

    /**
     * During a configuration change the activity is cleared until
     * onReattachedToActivityForConfigChanges restores it.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }


    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {

        // Cancelling the scope stops any check or load still running, so its reply is never sent.
        scope.cancel()

    }

    companion object {

        /**
         * Request codes tell onRequestPermissionsResult how many grants to expect: two for code 0,
         * one for codes 1 and 2.
         */
        const val REQUEST_FOR_PERMISSIONS = 0
        const val REQUEST_FOR_READ_CONTACTS = 1
        const val REQUEST_FOR_NOTIFICATIONS = 2

        private var contentResolver: ContentResolver? = null
        /**
         * A single slot: it holds only one waiting result, and a new dialog request replaces
         * whatever was stored.
         */
        private var pendingResult: MethodChannel.Result? = null

    }

    private lateinit var channel: MethodChannel
    private var context: Context? = null
    /**
     * Unknown method names get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
            }
            "requestPermission" -> {
                scope.launch(Dispatchers.IO) {
                    val ctx = context
                    if (ctx == null) {
                        scope.launch(Dispatchers.Main) {
                            result.success(false)
                        }
                        return@launch
                    }
                    // The argument must be a Boolean. True means read access alone is enough.
                    val isReadOnly = call.arguments as Boolean

                    val readPermission =
                        ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS)

                    // Write permission is only checked when read access is granted and write access is requested
                    if (readPermission == PackageManager.PERMISSION_GRANTED &&
                        (isReadOnly || ContextCompat.checkSelfPermission(
                            ctx,
                            Manifest.permission.WRITE_CONTACTS
                        ) == PackageManager.PERMISSION_GRANTED)
                    ) {
                        // Example: isReadOnly false, READ granted, WRITE denied, so the condition
                        // fails and the code falls through to request both with code 0.
                        scope.launch(Dispatchers.Main) {
                            result.success(true)
                        }
                        return@launch
                    }

                    val act = activity
                    if (act == null) {
                        scope.launch(Dispatchers.Main) {
                            result.success(false)
                        }
                        return@launch
                    }

                    // Stored before the dialog is launched so the callback can find the result to
                    // answer.
                    pendingResult = result
                    if (isReadOnly) {
                        ActivityCompat.requestPermissions(
                            act,
                            arrayOf(Manifest.permission.READ_CONTACTS),
                            REQUEST_FOR_READ_CONTACTS
                        )
                    } else {
                        ActivityCompat.requestPermissions(
                            act,
                            arrayOf(
                                Manifest.permission.READ_CONTACTS,
                                Manifest.permission.WRITE_CONTACTS
                            ),
                            REQUEST_FOR_PERMISSIONS
                        )
                    }
                }
            }
            "requestNotificationPermission" -> {
                scope.launch(Dispatchers.IO) {
                    val ctx = context
                    if (ctx == null) {
                        scope.launch(Dispatchers.Main) {
                            result.success(false)
                        }
                        return@launch
                    }
                    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        val notificationPermission =
                            ContextCompat.checkSelfPermission(
                                ctx,
                                Manifest.permission.POST_NOTIFICATIONS
                            )
                        if (notificationPermission == PackageManager.PERMISSION_GRANTED) {
                            scope.launch(Dispatchers.Main) {
                                result.success(true)
                            }
                        } else {
                            val act = activity
                            if (act == null) {
                                scope.launch(Dispatchers.Main) {
                                    result.success(false)
                                }
                                return@launch
                            }
                            pendingResult = result
                            ActivityCompat.requestPermissions(
                                act,
                                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                                REQUEST_FOR_NOTIFICATIONS
                            )
                        }
                    } else {
                        // Below API 33 notifications need no runtime grant.
                        scope.launch(Dispatchers.Main) {
                            result.success(true)
                        }
                    }
                }
            }
            "addContacts" -> {
                // The notification channel is created before the foreground service starts, since
                // that service posts its notification on it.
                SyncNotifications.Companion().createNotificationChannel(context!!)
                // Each map is converted with ContactModel.fromMap. toMutableList yields an
                // ArrayList, which the Serializable cast below depends on.
                val contactList = (call.arguments as List<Map<*, *>>).map {
                    ContactModel.fromMap(it)
                }.toMutableList()
                val addIntent = Intent(context, ContactsAddService::class.java)
                val bundle = Bundle()
                bundle.putSerializable("contact", contactList as Serializable)
                addIntent.putExtras(bundle)
                // The action string tells the service which work to perform on the bundled list.
                addIntent.action = ContactsAddService.Action.ADD_CONTACTS.toString()
                ContextCompat.startForegroundService(context!!, addIntent)
                // The reply is sent right away with null while insertion continues in the service,
                // so Dart is not told the outcome.
                result.success(null)
            }

            "syncContacts",
            "getContacts" -> {
                // Both method names return the same full contact list. It is loaded off the main
                // thread and sent back as maps via toMap.
                scope.launch(Dispatchers.IO) {
                    // The resolver is set in onAttachedToEngine; calling this branch before then
                    // would throw here.
                    val contacts = ContactsRepository.INSTANCE.loadContacts(contentResolver!!)
                    scope.launch(Dispatchers.Main) {
                        result.success(contacts.map { it.toMap() })
                    }
                }
            }

            else -> {
                result.notImplemented()
            }
        }
    }


    /**
     * Restores the activity and listener after a configuration change, so pending dialogs can
     * again report to this plugin.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        binding.addRequestPermissionsResultListener(this)
    }
}
