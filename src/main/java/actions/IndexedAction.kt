/*
 * Runs as a queued action on ServiceStateHolder's handler. The job is launched in
 * ServiceStateHolder.scope, so stop cancels it along with the session's other work.
 */
package actions

import app.vpn.IdleWakeTask
import app.vpn.ServiceStateHolder
import functions.NoArgFunction
import kotlinx.coroutines.launch
import values.UnitValue

/**
 * An action posted onto ServiceStateHolder's queue, chosen by index. 6 (screen on) starts the
 * idle refresh job unless it is already running.
 */
class IndexedAction(@JvmField val index: Int) : NoArgFunction {
    override fun invoke(): Any {
        // Comparing isActive with true also lets a null job and a finished or cancelled job
        // through, so one of those is replaced by a new launch.
        if (index == 6 && ServiceStateHolder.screenOffJob?.isActive != true) {
            ServiceStateHolder.screenOffJob = ServiceStateHolder.scope.launch { IdleWakeTask() }
        }
        // Every other index does nothing and returns the unit value.
        return UnitValue.INSTANCE
    }
}
