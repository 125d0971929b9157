/*
 * Bridges a set of callback interfaces to one wrapped object by holding it in target and casting
 * it, on each call, to the type that callback needs. The object's type depends on which
 * constructor is used: a caller-supplied object, a kind-selected default or empty HashSet, or a
 * list of work-constraint controllers built from Trackers. Each callback only works when target
 * holds the matching type; any other type throws ClassCastException at the cast. Some methods only
 * forward the call, while others do real work such as swipe dismissal, text gathering from a node
 * walk, menu hover timing, profile result logging and constraint checks.
 */
package app.adapter

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.SystemClock
import android.util.Log
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.ActionMenuView
import androidx.fragment.app.r0_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.n0_2
import androidx.profileinstaller.ProfileInstallReceiver

import com.google.android.material.behavior.SwipeDismissBehavior
import com.brisabex.with.R

import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

import accessibility.AccessibilityCommand

import callbacks.Callback

import controllers.ConstraintController
import controllers.MeteredConstraintController
import controllers.RoamingConstraintController
import controllers.TrackerConstraintController

import delivery.DeliveryRunnable

import dom.Element
import dom.Node
import dom.TextNode

import executors.ResponseExecutor

import flows.DistinctFlow

import gmsapi.ConnectionCallbacks
import gmsapi.OnConnectionFailedListener

import gmscommon.ConnectionResult

import gmsinternal.BaseConnectionCallbacks
import gmsinternal.BaseGmsClient
import gmsinternal.BaseOnConnectionFailedListener
import gmsinternal.ConnectionProgressReportCallbacks

import logging.Logger

import menu.CascadingMenuInfo
import menu.CascadingMenuPopup
import menu.HoverSubMenuRunnable
import menu.MenuBuilder
import menu.MenuCallback
import menu.MenuItemImpl
import menu.MenuPresenterCallback
import menu.SubMenuBuilder

import model.FlowOperators
import model.WorkSpec

import profile.DiagnosticsCallback

import requests.Request

import responses.Response

import scanner.BarcodeCallback
import scanner.BarcodeResult
import scanner.CaptureManager
import scanner.DecoderThread

import support.SharedDefaults

import tasks.PostDeliveryTask

import trackers.BatteryNotLowTracker
import trackers.ConstraintTracker
import trackers.DispatchRunnable
import trackers.Trackers

import traversal.NodeVisitor

import viewmodel.CreationExtras
import viewmodel.ViewModelInitializer

import views.ViewCompatUtils

import widget.ActionMenuPresenter
import widget.MenuItemHoverListener
import widget.ToolbarMenuCallback

import workconstraints.CombinedConstraintsFlow
import workconstraints.ConstraintsLogging
import workconstraints.NetworkRequestConstraintController

class DelegatingAdapter
    : AccessibilityCommand,
    ConnectionProgressReportCallbacks,
    ViewModelProvider.Factory,
    BaseConnectionCallbacks,
    BaseOnConnectionFailedListener,
    DiagnosticsCallback,
    Callback,
    BarcodeCallback,
    NodeVisitor,
    MenuItemHoverListener,
    MenuPresenterCallback,
    MenuCallback {

    // The single delegate for every method; it is mutable, so reassigning it changes what later
    // callbacks cast and call into.
    var target: Any? = null

    constructor(target: Any?) {
        this.target = target
    }

    // Kind 12 selects the shared default object; every other kind gets an empty HashSet, which is
    // the form unmodifiableItems expects.
    constructor(kind: Int) {
        target = when (kind) {
            12 -> SharedDefaults.DEFAULT
            else -> HashSet<Any?>()
        }
    }

    // Builds the constraint controllers that areAllConstraintsMet and track read; the network
    // tracker is shared by five of them, so they all observe the same connectivity state.
    constructor(trackers: Trackers) {
        val batteryCharging = TrackerConstraintController(trackers.batteryChargingTracker as ConstraintTracker, 0)
        val batteryNotLow = TrackerConstraintController(trackers.batteryNotLowTracker as BatteryNotLowTracker)
        val storageNotLow = TrackerConstraintController(trackers.storageNotLowTracker as ConstraintTracker, 4)
        val networkTracker = trackers.networkStateTracker as ConstraintTracker
        val networkConnected = TrackerConstraintController(networkTracker, 2)
        val networkUnmetered = TrackerConstraintController(networkTracker, 3)
        val notRoaming = RoamingConstraintController(networkTracker)
        val metered = MeteredConstraintController(networkTracker)
        // Only created on API 28 and above, from the platform ConnectivityManager; on older
        // releases it stays null.
        val networkRequest: NetworkRequestConstraintController?
        if (Build.VERSION.SDK_INT >= 28) {
            val context = trackers.context as Context
            val tag = ConstraintsLogging.TAG
            val manager = context.getSystemService("connectivity") as ConnectivityManager
            networkRequest = NetworkRequestConstraintController(manager)
        } else {
            networkRequest = null
        }
        // listOfNotNull drops the null network-request entry on older releases, leaving seven
        // controllers instead of eight.
        target = listOfNotNull(
            batteryCharging,
            batteryNotLow,
            storageNotLow,
            networkConnected,
            networkUnmetered,
            notRoaming,
            metered,
            networkRequest
        )
    }

    constructor()

    companion object {

        // Volatile so that a write from one thread is seen by readers on other threads without
        // locking.
        @Volatile
        var instance: DelegatingAdapter? = null
    }

    override fun onConnectionSuspended(cause: Int) {
        (target as ConnectionCallbacks).onConnectionSuspended(cause)
    }

    // Closing a submenu closes its whole root menu tree as well, and the close is then passed on
    // to the presenter's callback if one is set.
    override fun onCloseMenu(menu: MenuBuilder?, allMenusAreClosing: Boolean) {
        if (menu is SubMenuBuilder) {
            menu.parentMenu.getRootMenu().close(false)
        }
        (target as ActionMenuPresenter).callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun onConnected() {
        (target as ConnectionCallbacks).onConnected()
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        (target as OnConnectionFailedListener).onConnectionFailed(result)
    }

    // Always throws, so callers must use the overload that takes CreationExtras.
    override fun create(modelClass: Class<*>): ViewModel {
        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
    }

    // Slides the view one full width toward the dismiss side and hides it, returning false without
    // changes when the behavior refuses the view.
    override fun perform(p0: View): Boolean {
        val sc = target as SwipeDismissBehavior<*>
        if (!sc.canSwipeDismissView(p0))
            return false

        // The sign depends on both swipe direction and layout direction: for a 300 px wide view,
        // start-to-end gives +300 in LTR and -300 in RTL, end-to-start gives the reverse, and any
        // other direction gives +300.
        val isRtl = p0.layoutDirection == View.LAYOUT_DIRECTION_RTL
        val childEndEdge = if (sc.d == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END) {
            if (isRtl) -1 else 1
        } else {
            if (sc.d == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START) {
                if (isRtl) 1 else -1
            } else {
                1
            }
        }

        ViewCompatUtils.offsetLeftAndRight(p0, childEndEdge * p0.width)
        p0.alpha = 0f
        return true
    }

    // Yields false when no toolbar callback is attached; otherwise true as soon as one entry in
    // the toolbar's copy-on-write list accepts the item, which also ends the search.
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val mv1 = target as ActionMenuView
        val invokeItemBar = mv1.N?.let {

            val mv = it as ToolbarMenuCallback
            (mv.toolbar.U.q as CopyOnWriteArrayList<r0_2>).any { provider ->
                provider.a.o(item)
            }
        } ?: false
        return invokeItemBar
    }

    // Called on entering each node during a walk that builds plain text into the StringBuilder
    // target; text is appended normalised and elements only ever add a single separating space.
    override fun head(p0: Int, p1: Node) {
        val s = target as StringBuilder
        if (p1 is TextNode) {
            Element.appendNormalisedText(s, p1)
        } else if (p1 is Element) {
            // Nothing is added before any text exists, so the result never starts with a space.
            if (s.isEmpty()) {
                return
            }
            // flag 4 marks a block-level tag
            if (((p1.tag.flags and 4) != 0 || p1.nameIs("br")) && !TextNode.lastCharIsWhitespace(s)) {
                s.append(' ')
            }
        }
    }

    // After a block element closes, a space is added only if the next sibling is text or an inline
    // element; a following block element adds its own space in head, so the two never double up.
    override fun tail(p0: Int, p1: Node) {
        val s = target as StringBuilder
        if (p1 is Element) {
            val next = p1.nextSibling()
            if ((p1.tag.flags and 4) == 0) {
                return
            }
            if (next !is TextNode) {
                if (next !is Element) {
                    return
                }
                if ((next.tag.flags and 4) != 0) {
                    return
                }
            }
            if (!TextNode.lastCharIsWhitespace(s)) {
                s.append(' ')
            }
        }
    }

    // Scans every initializer and fails with IllegalArgumentException when none is registered for
    // the requested class.
    override fun create(modelClass: Class<*>, extras: CreationExtras): ViewModel {
        val initializers = target as Array<ViewModelInitializer>
        var result: n0_2? = null
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                result = n0_2()
            }
        }
        if (result == null) {
            throw IllegalArgumentException(
                "No initializer set for given class " + modelClass.name)
        }
        return result
    }

    override fun onOpenSubMenu(menu: MenuBuilder): Boolean {
        val at = target as ActionMenuPresenter
        // Returns false for the presenter's own root menu; any other menu is handed to the
        // presenter's callback, or also returns false when there is none.
        if (menu === at.menu) {
            return false
        }
        // the opened submenu must carry its item
        (menu as SubMenuBuilder).item!!
        val callback = at.callback
        if (callback != null) {
            return callback.onOpenSubMenu(menu)
        }
        return false
    }

    // Clears every pending hover action before doing anything else, so only the most recent hover
    // can open a submenu.
    override fun onItemHoverEnter(menu: MenuBuilder, item: MenuItemImpl) {
        val at = target as CascadingMenuPopup
        val handler = at.subMenuHoverHandler
        handler.removeCallbacksAndMessages(null)
        val items = at.showingMenus
        val currentIndex = items.indexOfFirst {
            menu === (it as CascadingMenuInfo).menu
        }
        // Hovers over a menu that is not currently showing are ignored.
        if (currentIndex == -1)
            return
        // getOrNull yields null when the hovered menu is the last one showing, so the runnable
        // gets no next menu.
        val next = items.getOrNull(currentIndex + 1)
        // The runnable is posted with the menu as its token 200 ms after now, which lets
        // onItemHoverExit cancel it by that same menu if the pointer leaves first.
        handler.postAtTime(
            HoverSubMenuRunnable(this, next as CascadingMenuInfo?, item, menu, 0),
            menu,
            SystemClock.uptimeMillis() + 200
        )
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onItemHoverExit(menu: MenuBuilder, item: MenuItem) {
        val at = target as CascadingMenuPopup
        at.subMenuHoverHandler.removeCallbacksAndMessages(menu)
    }

    override fun possibleResultPoints(resultPoints: List<Any?>?) {}

    override fun onMenuModeChange(menu: MenuBuilder) {
        val at = target as ActionMenuView
        val callback = at.I
        if (callback != null)
            callback.onMenuModeChange(menu)
    }

    // Turns the numeric result into a name by its index, logs it, and stores the code on the
    // receiver held in target.
    override fun onResultReceived(
        result: Int,
        resultObject: Any?,
    ) {
        val RESULT_CODE_TO_NAME = arrayOf(
            "",
            "RESULT_INSTALL_SUCCESS",
            "RESULT_ALREADY_INSTALLED",
            "RESULT_UNSUPPORTED_ART_VERSION",
            "RESULT_NOT_WRITABLE",
            "RESULT_DESIRED_FORMAT_UNSUPPORTED",
            "RESULT_BASELINE_PROFILE_NOT_FOUND",
            "RESULT_IO_EXCEPTION",
            "RESULT_PARSE_EXCEPTION",
            "",
            "RESULT_INSTALL_SKIP_FILE_SUCCESS",
            "RESULT_DELETE_SKIP_FILE_SUCCESS"
        )

        // Codes outside the table fall back to an empty name instead of throwing; for example, 7
        // maps to RESULT_IO_EXCEPTION.
        val s = RESULT_CODE_TO_NAME.getOrElse(result) { "" }
        // Codes 6, 7 and 8, the not-found, IO and parse results, are logged as errors together
        // with the passed throwable; every other code goes to the debug log.
        if (result == 6 || result == 7 || result == 8)
            Log.e("ProfileInstaller", s, resultObject as Throwable?)
        else
            Log.d("ProfileInstaller", s)
        target.let {
            (it as ProfileInstallReceiver).resultCode = result
        }
    }

    override fun onReportServiceBinding(result: ConnectionResult) {
        val at = target as BaseGmsClient
        // Error code 0 means the binding succeeded, so the client asks for its remote service with
        // its scopes; any other code goes to the failure listener, or is dropped when none is set.
        if (result.errorCode == 0) {
            at.getRemoteService(null, at.getScopes())
            return
        }
        val listener = at.connectionFailedListener
        if (listener != null)
            listener.onConnectionFailed(result)
    }

    // Pauses the camera view and plays the beep before posting the result to the handler, so
    // further decodes stop while the result is dispatched.
    override fun barcodeResult(result: BarcodeResult) {
        val at = target as CaptureManager
        at.barcodeView.barcodeView.pause()
        at.beepManager.playBeepSoundAndVibrate()
        at.handler.post(DispatchRunnable(this, 8, result))
    }

    // True only when no controller reports the work as constrained; an empty controller list
    // therefore yields true.
    fun areAllConstraintsMet(workSpec: WorkSpec): Boolean {
        val controllers = target as ArrayList<ConstraintController>
        val constrained = controllers.filter { it.isConstrained(workSpec) }
        if (constrained.isNotEmpty()) {
            // Logs the simple class names of every blocking controller to show which constraints
            // held the work back.
            Logger.get().debug(
                ConstraintsLogging.TAG,
                "Work " + workSpec.id + " constrained by " + constrained.joinToString { it.javaClass.simpleName }
            )
        }
        return constrained.isEmpty()
    }

    fun unmodifiableItems(): Set<Any?> {
        // Locks the set while wrapping it; the returned view is read-only but still reflects later
        // changes to the set.
        synchronized(target as HashSet<Any?>) {
            return Collections.unmodifiableSet(target as HashSet<Any?>)
        }
    }

    fun onPreviewError() {
        // Holds the thread's lock so the running check and message send cannot interleave with a
        // stop; when not running nothing is sent.
        synchronized((target as DecoderThread).lock) {
            val at = target as DecoderThread
            if (at.running) {
                at.handler.obtainMessage(R.id.zxing_preview_failed).sendToTarget()
            }
        }
    }

    fun postResponse(request: Request, response: Response, task: PostDeliveryTask) {
        // Sets the delivered flag under the request's lock before the response is handed to the
        // executor.
        synchronized(request.lock) {
            request.responseDelivered = true
        }
        request.addMarker("post-response")
        (target as ResponseExecutor).execute(DeliveryRunnable(request, response, task, 0))
    }

    // Combines the constraint flows of only those controllers that apply to the spec, then drops
    // consecutive equal values so collectors only see changes.
    fun track(spec: WorkSpec): DistinctFlow {
        val controllers = target as ArrayList<ConstraintController>
        val matching = controllers.filter { it.hasConstraint(spec) }
        val flows = matching.map { it.track(spec.constraints) }
        val flowArray = flows.toList().toTypedArray()
        return FlowOperators.distinctUntilChanged(CombinedConstraintsFlow(flowArray, 0))
    }
}
