/*
 * Uses ServiceStateHolder for the session and IconRepository for icons and fetches. start and stop
 * go through VPN consent to ServiceStateHolder. Icon and fetch calls launch suspend tasks on the
 * plugin's MainScope, with the fetch on Dispatchers.IO. getPackages runs a state machine:
 * buildPackageMap calls loadPackageList and then resolveServices, each of which hands its work to
 * resumeOffMain and suspends. The finished map reaches an answer continuation that replies to
 * Dart. The channel is shared through channelRef so session code can call into Dart.
 */
package app.vpn

import android.app.Activity
import android.content.pm.PackageManager
import android.net.VpnService
import app.obvatra.ObvatraApplication
import app.obvatra.models.Package
import continuations.Completion
import coroutines.ContinuationBase
import functions.NoArgFunction
import functions.TwoArgFunction
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import state.VpnState
import support.ResultChecks
import suspension.SuspendMarker
import text.CompiledRegex
import values.UnitValue

/**
 * The plugin Flutter's engine loads: answers Dart's calls on the "app.vpn" channel.
 */
class VpnController : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * The request codes given to startActivityForResult and requestPermissions.
     */
    @JvmField val activityRequestCode = 24601
    @JvmField val permissionRequestCode = 24602
    /**
     * start fills this with deferred session starts while VPN consent is pending.
     */
    @JvmField val pendingActions = ArrayList<NoArgFunction>()
    @JvmField var permissionGranted = false
    /**
     * Replaced on every getPackages call. packageRegex is lazy, so the pattern is compiled on
     * first use.
     */
    @JvmField var excludedPrefixes: List<String> = emptyList()
    lateinit var packageRegex: Lazy<CompiledRegex>

    private val scope = MainScope()
    private lateinit var channel: MethodChannel
    private lateinit var iconRepository: IconRepository
    private var activity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The name must match the channel Dart uses.
        channel = MethodChannel(binding.binaryMessenger, "app.vpn")
        channel.setMethodCallHandler(this)
        iconRepository = IconRepository(channel)
        // Lets ServiceStateHolder.notifyChanged reach Dart.
        ServiceStateHolder.channelRef.set(channel)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // Clears the reference only if it still holds this plugin's channel, so a newer engine's
        // channel stays.
        ServiceStateHolder.channelRef.compareAndSet(channel, null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        binding.addActivityResultListener(ActivityResultHandler(this))
        binding.addRequestPermissionsResultListener(PermissionResultHandler(this))
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "start", "stop" -> {
                // The method name is uppercased into a LifecycleState and its ordinal looked up in
                // the switch map. Entry 1 runs start and entry 2 runs stop. An unknown name throws
                // IllegalArgumentException from valueOf.
                when (LifecycleStateSwitchMap.`$SwitchMap$app$vpn$LifecycleState`[LifecycleState.valueOf(call.method.uppercase()).ordinal]) {
                    1 -> start()
                    2 -> ServiceStateHolder.stop()
                }
                // The reply goes out at once, even while consent or the service binding is still
                // pending.
                result.success(null)
            }
            "getState" -> result.success(hashMapOf(
                "runState" to VpnState.runState.value.name,
                "vpnPermission" to VpnState.permissionGranted,
                "permission" to permissionGranted,
            ))
            "requestPermission" -> {
                // Without an attached activity nothing is requested, but the call still succeeds.
                activity?.requestPermissions(arrayOf(call.argument<String>("permission")), permissionRequestCode)
                result.success(null)
            }
            "getPackages" -> {
                val pattern = call.argument<String>("pattern") ?: ""
                excludedPrefixes = call.argument<List<String>>("excludedPrefixes") ?: emptyList()
                packageRegex = lazy { CompiledRegex(pattern) }
                val reply = result
                // A continuation with no completion that ends the chain. It turns the final
                // outcome into exactly one reply.
                val answer = object : ContinuationBase(null) {
                    override fun invokeSuspend(outcome: Any?): Any {
                        // A Throwable outcome becomes a PACKAGES_FAILED error, and any other
                        // outcome is sent as the result.
                        if (outcome is Throwable) reply.error("PACKAGES_FAILED", outcome.toString(), null) else reply.success(outcome)
                        return UnitValue.INSTANCE
                    }
                }
                // The pattern is also the map key under which the matching names are stored.
                val map = buildPackageMap(this, pattern, answer)
                // A result that came back without suspending is delivered here. Otherwise the
                // suspended chain resumes answer later.
                if (map !== SuspendMarker.COROUTINE_SUSPENDED) answer.resumeWith(map)
            }
            "getIcon" -> scope.launch { iconRepository.DefaultIconTask(call, result) }
            "getFileIcon" -> scope.launch { iconRepository.FileIconTask(result) }
            "getDefaultFileIcon" -> scope.launch { iconRepository.DefaultFileIconTask(result) }
            "bypassFetch" -> scope.launch(Dispatchers.IO) {
                iconRepository.UrlFetchTask(
                    call.argument("url"),
                    call.argument<Number>("maxBytes")?.toLong(),
                    call.argument("headers"),
                    result,
                )
            }
            "packageForUid" -> {
                // The uid argument must be present; a missing one makes the !! throw.
                val uid: Int = call.argument("uid")!!
                result.success(PackageNameFunction(UidPackageResolver(uid)).apply(uid))
            }
            else -> result.notImplemented()
        }
    }

    // Asks for VPN consent first when the system needs it; the start waits in pendingActions.
    private fun start() {
        // prepare returns null when the app already has VPN consent, and otherwise returns the
        // consent Intent.
        val consent = VpnService.prepare(activity ?: ObvatraApplication.instance)
        if (consent == null) {
            VpnState.onPermissionGranted()
            ServiceStateHolder.start()
            return
        }
        // The start is queued and waits until the consent activity reports back.
        pendingActions.add(NoArgFunction { ServiceStateHolder.start(); UnitValue.INSTANCE })
        activity?.startActivityForResult(consent, activityRequestCode)
    }

    // Runs the task on a background thread and resumes the continuation with its outcome on main.
    private fun resumeOffMain(continuation: Completion, task: TwoArgFunction): Any {
        scope.launch {
            // runCatching turns a thrown exception into its Throwable, so failures reach the
            // continuation as values.
            val outcome = withContext(Dispatchers.IO) { runCatching { task.invoke(this, null) }.getOrElse { it } }
            // Resumes on the main thread because scope is a MainScope.
            continuation.resumeWith(outcome)
        }
        // Always suspends, so loadPackageList and resolveServices never finish on their first
        // entry.
        return SuspendMarker.COROUTINE_SUSPENDED
    }

    companion object {
        @JvmStatic
        fun collectPackages(controller: VpnController): ArrayList<Package> =
            ObvatraApplication.instance.packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
                .mapTo(ArrayList()) { Package(it.packageName) }

        // JSON of every installed package.
        @JvmStatic
        fun loadPackageList(controller: VpnController, completion: Completion?): Any? {
            // Same re-entry scheme as runStartVpn: a set sign bit means this continuation is being
            // resumed.
            val continuation = if (completion is PackageContinuation && completion.label and Int.MIN_VALUE != 0) {
                completion.also { it.label -= Int.MIN_VALUE }
            } else PackageContinuation(controller, completion as ContinuationBase?)
            if (continuation.label == 0) {
                continuation.label = 1
                // The first entry offloads PackageListCoroutine and suspends. resumeOffMain later
                // resumes this continuation with the list.
                return controller.resumeOffMain(continuation, PackageListCoroutine(controller, null))
            }
            // On resume, a failure is rethrown, and anything else is returned as the package list.
            ResultChecks.throwOnFailure(continuation.result)
            return continuation.result
        }

        // JSON of the names of the packages that packageRegex matches.
        @JvmStatic
        fun resolveServices(controller: VpnController, completion: Completion?): Any? {
            val continuation = if (completion is ServiceStartContinuation && completion.label and Int.MIN_VALUE != 0) {
                completion.also { it.label -= Int.MIN_VALUE }
            } else ServiceStartContinuation(controller, completion as ContinuationBase?)
            if (continuation.label == 0) {
                continuation.label = 1
                // Same flow as loadPackageList, with PackageFilterCoroutine doing the work.
                return controller.resumeOffMain(continuation, PackageFilterCoroutine(controller, null))
            }
            ResultChecks.throwOnFailure(continuation.result)
            return continuation.result
        }

        // {"packages": every package, key: the matching names}.
        @JvmStatic
        fun buildPackageMap(controller: VpnController, key: String?, completion: Completion?): Any? {
            val continuation = if (completion is PackageMapContinuation && completion.label and Int.MIN_VALUE != 0) {
                completion.also { it.label -= Int.MIN_VALUE }
            } else PackageMapContinuation(controller, completion as ContinuationBase?)
            // Loops over the steps: label 0 loads the list, label 1 stores it and resolves the
            // services, label 2 stores the names and returns. Example: pattern "abc.*" yields
            // {"packages": list, "abc.*": names}.
            var result = continuation.result
            while (true) {
                when (continuation.label) {
                    0 -> {
                        // The key and the map live on the continuation, so they survive the
                        // suspensions between steps.
                        continuation.key = key
                        continuation.map = LinkedHashMap<Any?, Any?>()
                        continuation.label = 1
                        result = loadPackageList(controller, continuation)
                        if (result === SuspendMarker.COROUTINE_SUSPENDED) return result
                    }
                    1 -> {
                        // A failed step throws here. ContinuationBase.resumeWith catches it and
                        // passes it up, so answer replies with an error.
                        ResultChecks.throwOnFailure(result)
                        continuation.map["packages"] = result
                        continuation.label = 2
                        result = resolveServices(controller, continuation)
                        if (result === SuspendMarker.COROUTINE_SUSPENDED) return result
                    }
                    else -> {
                        ResultChecks.throwOnFailure(result)
                        continuation.map[continuation.key] = result
                        return continuation.map
                    }
                }
            }
        }
    }
}
