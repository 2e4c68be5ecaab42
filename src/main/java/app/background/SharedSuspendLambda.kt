/*
 * Runs one of many coroutine bodies from a single suspend-lambda class, where the integer id fixed
 * at construction picks the branch in invoke, create and invokeSuspend. A caller invokes the
 * lambda with a receiver. invoke casts the receiver by id, create builds a fresh copy that carries
 * the captured slots and usually the receiver, and invokeSuspend runs the chosen state machine
 * from label 0. Each body keeps its resume point in label. Values needed after a suspension are
 * parked in first or second before the suspending call, so those writes must come first. The
 * bodies start work, track network constraints, shut down and open cameras, drive shared flows,
 * send on channels and complete futures or deferred values.
 */
package app.background

import a2.ForegroundStep
import android.app.Activity
import android.app.job.JobParameters
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.util.Log
import com.google.common.util.concurrent.ListenableFuture
import d0.OptionPriority
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.isActive
import kotlinx.coroutines.newCoroutineContext
import n.CaptureRequests
import n.ControlOwner
import q6.DeferredValue
import r.CloseAllRequest
import r.DeviceManager
import r.ErrorKind
import r.HasSubscribers
import r.OpenerHolder
import x.CaptureException

/**
 * Suspend lambda shared by several coroutine bodies; [id] selects the body that runs.
 */
class SharedSuspendLambda : a6.SuspendLambda, (Any?, Any?) -> Any? {
    /**
     * Resume point of the running body. It is 0 on first entry and otherwise the value set just
     * before a suspending call. Any value a body does not expect makes it throw
     * IllegalStateException.
     */
    @JvmField
    var label: Int = 0

    /**
     * Fixed at construction and read by invoke, create and invokeSuspend. The (block, Completer)
     * constructor sets 18 and the (deferred, block) constructor sets 2. Any id outside 0 to 17
     * runs the else branch.
     */
    @JvmField
    val id: Int

    /**
     * Holds a captured input for most bodies. Bodies 8, 9 and 13 overwrite it with state they read
     * back after resuming, and body 13 receives its scope here from create.
     */
    @JvmField
    var second: Any? = null

    /**
     * Captured input that no body reassigns once the instance is built. create copies it into
     * every new instance.
     */
    @JvmField
    val third: Any?

    @JvmField
    var first: Any? = null

    /**
     * Builds the body that hands a block's outcome to a Completer. The block is cast to
     * a6.SuspendLambda before it is stored, so a block of another type fails here with
     * ClassCastException. first is left null and is filled from the create argument.
     */
    constructor(block: (Any?, Any?) -> Any?, handler: h1.Completer, completion: Continuation<Any?>?) : super(2, completion) {
        id = 18
        second = block as a6.SuspendLambda
        third = handler
    }

    /**
     * Each invocation builds a fresh copy through create and runs it from label 0 with Unit, so this
     * instance's labels and fields are never reused.
     */
    override fun invoke(receiver: Any?, completion: Any?): Any? = when (id) {
        // Ids 3 and 14 are producer bodies whose receiver is a ProducerCoroutine. Id 5 receives
        // the emitted list and id 15 a SharingCommand. Every other id expects a CoroutineScope, so
        // a mismatched receiver fails with ClassCastException before any body runs.
        3, 14 -> (create(receiver as s6.ProducerCoroutine, completion as Continuation<Any?>) as SharedSuspendLambda).invokeSuspend(Unit)
        5 -> (create(receiver as List<*>, completion as Continuation<Any?>) as SharedSuspendLambda).invokeSuspend(Unit)
        15 -> (create(receiver as SharingCommand, completion as Continuation<Any?>) as SharedSuspendLambda).invokeSuspend(Unit)
        else -> (create(receiver as CoroutineScope, completion as Continuation<Any?>) as SharedSuspendLambda).invokeSuspend(Unit)
    }

    /**
     * Bodies taking the lambda argument store it in first, or in second for body 13. The others
     * rebuild from captured fields only.
     */
    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> = when (id) {
        // Ids 0, 1, 4, 6 to 11 and 16 ignore value and copy only their captured inputs. For ids 1,
        // 8 and 9, first and second are per-run state, so they are not copied and start out null
        // in the new instance.
        0 -> SharedSuspendLambda(first as WorkerWrapper, second as z2.ListenableWorker, third as i3.ForegroundUpdater, completion, 0)
        1 -> SharedSuspendLambda(second as Ref.ObjectRef<Any?>, third as c2.Supplier, completion, 1)
        2 -> {
            // The (deferred, block) constructor sets id 2 itself, and the scope argument goes into
            // first.
            val copy = SharedSuspendLambda(second as q6.CompletableValue, third as (Any?, Any?) -> Any?, completion)
            copy.first = value
            copy
        }
        3 -> {
            val copy = SharedSuspendLambda(second as z2.Constraints, third as d3.NetworkRequestConstraintController, completion, 3)
            copy.first = value
            copy
        }
        4 -> SharedSuspendLambda(first as d3.WorkConstraintsTracker, second as h3.WorkSpec, third as d3.ConstraintsListener, completion, 4)
        5 -> {
            val copy = SharedSuspendLambda(second as i.PresenceSource, third as Ref.BooleanRef, completion, 5)
            copy.first = value
            copy
        }
        // Bodies 6 and 7 use the ControlOwner constructor, whose completion comes second. Their
        // second and third are cast to different types for each id.
        6 -> SharedSuspendLambda(first as ControlOwner, completion, second as Map<*, *>, third as OptionPriority, 6)
        7 -> SharedSuspendLambda(first as ControlOwner, completion, second as n.RequestType, third as Map<*, *>, 7)
        8 -> SharedSuspendLambda(third as CaptureRequests, completion, 8)
        9 -> SharedSuspendLambda(third as r.CameraBackend, completion, 9)
        10 -> SharedSuspendLambda(first as b3.Holder, second as String, third as r.CameraValueReceiver, completion, 10)
        11 -> SharedSuspendLambda(first as OpenerHolder, second as String, third as r.CameraStateCallback, completion, 11)
        12 -> {
            // The element to send is passed uncast, so any value type is accepted.
            val copy = SharedSuspendLambda(second as s6.Sender, third, completion, 12)
            copy.first = value
            copy
        }
        13 -> {
            // Body 13 stores the scope in second because first holds the current-job reference
            // once the body runs.
            val copy = SharedSuspendLambda(third as a5.PruningProcessingQueue, completion, 13)
            copy.second = value
            copy
        }
        14 -> {
            val copy = SharedSuspendLambda(second as t2.WindowInfoTracker, third as Activity, completion, 14)
            copy.first = value
            copy
        }
        15 -> {
            val copy = SharedSuspendLambda(second as t6.BridgedFlow, third as t6.SharedFlowImpl, completion, 15)
            copy.first = value
            copy
        }
        16 -> SharedSuspendLambda(first as t6.SharingStrategy, second as t6.BridgedFlow, third as t6.SharedFlowImpl, completion, 16)
        17 -> {
            val copy = SharedSuspendLambda(second as FlowCollector<Any?>, third as u6.ChannelFlow, completion, 17)
            copy.first = value
            copy
        }
        else -> {
            // This constructor always sets id 18, so any copy made through this branch runs the
            // else body whatever this instance's id was.
            val copy = SharedSuspendLambda(second as (Any?, Any?) -> Any?, third as h1.Completer, completion)
            copy.first = value
            copy
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (id) {
            0 -> {
                val worker = second as z2.ListenableWorker
                val wrapper = first as WorkerWrapper
                // Body 0 starts the worker's work, first running an optional foreground step, then
                // awaits the future from startWork.
                val workSpec: h3.WorkSpec = wrapper.workSpec
                val state = label
                // Label 1 is the resume after the foreground step and falls through to start the
                // work. Label 2 is the resume after awaiting the work future, and its result is
                // returned as the body's result.
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            g0.Results.throwOnFailure(result)
                            return result
                        }
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    g0.Results.throwOnFailure(result)
                } else {
                    g0.Results.throwOnFailure(result)
                    val context: Context = wrapper.context
                    val foregroundUpdater = third as i3.ForegroundUpdater
                    val holder: b3.Holder = wrapper.taskExecutor
                    // Label is set to 1 before the optional step, so that a resumption of
                    // withContext lands in the branch that goes on to start work.
                    label = 1
                    var outcome: Any? = Unit
                    // The pre-start step runs only when workSpec.expedited is set and the SDK is
                    // below S. Otherwise outcome stays Unit and work starts directly.
                    if (workSpec.expedited && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        val executor = holder.value as Executor
                        val setup = q6.Builders.withContext(
                            executor.asCoroutineDispatcher(),
                            ForegroundStep(worker, workSpec, foregroundUpdater, context, null, 1),
                            this
                        )
                        // A result that did not suspend is dropped and outcome stays Unit, so the
                        // body goes on to start work at once. For example, an expedited spec on
                        // SDK 30 runs the step, while the same spec on SDK 31 skips it.
                        if (setup === COROUTINE_SUSPENDED) {
                            outcome = setup
                        }
                    }
                    if (outcome === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                z2.Logger.get().debug(WorkerWrappers.TAG, "Starting work for " + workSpec.workerClassName)
                // Work starts only after the foreground step has finished, on both the direct path
                // and the resumed path.
                val future: ListenableFuture<Any?> = worker.startWork()
                label = 2
                // Label 2 is set before await, so a suspended await resumes into the branch that
                // returns the worker's result.
                val awaited = WorkerWrappers.await(future, worker, this)
                if (awaited !== COROUTINE_SUSPENDED) {
                    return awaited
                }
                return COROUTINE_SUSPENDED
            }

            1 -> {
                val state = label
                val value: Any?
                val holder: Ref.ObjectRef<Any?>
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resume, the holder comes back from first, because second is not carried
                    // into this instance's resume path.
                    holder = first as Ref.ObjectRef<Any?>
                    g0.Results.throwOnFailure(result)
                    value = result
                } else {
                    g0.Results.throwOnFailure(result)
                    holder = second as Ref.ObjectRef<Any?>
                    val supplier = third as c2.Supplier
                    // The holder is stored in first before suspending, because the resume branch
                    // reads it from there.
                    first = holder
                    label = 1
                    // Label is 1 before the supplier call, so a suspended get resumes into the
                    // branch that stores its value.
                    value = supplier.get(this)
                    if (value === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // The supplier's value is stored into holder.element on both the direct and the
                // resumed path.
                holder.element = value
                return Unit
            }

            2 -> {
                val state = label
                val deferred: q6.CompletableValue
                val outcome: Any?
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    deferred = first as q6.CompletableValue
                    // A failure delivered on resume becomes a Failure value rather than being
                    // thrown. The deferred is then completed exceptionally and the coroutine
                    // itself does not fail.
                    outcome = try {
                        g0.Results.throwOnFailure(result)
                        result
                    } catch (e: Throwable) {
                        u5.Failure(e)
                    }
                } else {
                    g0.Results.throwOnFailure(result)
                    val scope = first as CoroutineScope
                    deferred = second as q6.CompletableValue
                    val block = third as (Any?, Any?) -> Any?
                    outcome = try {
                        // first is overwritten from the scope to the deferred before the block
                        // runs, because the resume branch reads the deferred from first.
                        first = deferred
                        label = 1
                        // The block gets the scope as receiver and this as continuation. An
                        // exception thrown synchronously is also captured as a Failure.
                        val value = block(scope, this)
                        if (value === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        value
                    } catch (e: Throwable) {
                        u5.Failure(e)
                    }
                }
                // Completes the deferred with either the value or the failure
                val error = u5.Results.exceptionOrNull(outcome)
                // exceptionOrNull is null only for a non-Failure outcome, which is then passed to
                // complete unchanged.
                if (error == null) {
                    deferred.complete(outcome)
                } else {
                    deferred.completeExceptionally(error)
                }
                return Unit
            }

            3 -> {
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    g0.Results.throwOnFailure(result)
                } else {
                    g0.Results.throwOnFailure(result)
                    val channel = first as s6.ProducerCoroutine
                    // A request already present in the constraints takes precedence. A request is
                    // built from requiredNetworkType only when that one is null.
                    var request: NetworkRequest? = (second as z2.Constraints).requiredNetworkRequest()
                    if (request == null) {
                        // Builds a request from the network type when the constraints carry none
                        val networkType: z2.NetworkType = (second as z2.Constraints).requiredNetworkType
                        // NOT_REQUIRED leaves request null, so the channel is closed below without
                        // registering any callback.
                        if (networkType == z2.NetworkType.NOT_REQUIRED) {
                            request = null
                        } else {
                            // The base request needs internet and validation, and removes the
                            // default NOT_VPN and NOT_RESTRICTED requirements so that VPN and
                            // restricted networks are not excluded by the request.
                            var builder = NetworkRequest.Builder()
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                            // TEMPORARILY_UNMETERED adds its capability only on API 30 and above.
                            // On older SDKs it matches no branch of the when below and keeps the
                            // base request.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && networkType == z2.NetworkType.TEMPORARILY_UNMETERED) {
                                request = builder
                                    .addCapability(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED)
                                    .build()
                            } else {
                                // For other network types, the request asks only for validated
                                // internet access.
                                when (networkType) {
                                    // UNMETERED, NOT_ROAMING and METERED each add one requirement.
                                    // METERED asks for cellular transport rather than a metered
                                    // capability, and any other type keeps the base request.
                                    z2.NetworkType.UNMETERED -> builder = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                                    z2.NetworkType.NOT_ROAMING -> builder = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
                                    z2.NetworkType.METERED -> builder = builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    else -> {}
                                }
                                request = builder.build()
                            }
                        }
                    }
                    // With no network requirement, the producer's channel is closed with no cause
                    // and the body ends at once with Unit.
                    if (request == null) {
                        channel.channel.close(null, false)
                        return Unit
                    }
                    val controller = third as d3.NetworkRequestConstraintController
                    // The launched job and the channel go into the listener, which is what the
                    // callbacks below report constraint states to.
                    val job: Job = q6.Builders.launch(channel, null, null, a2.MergedLambda(controller, channel, null, 3), 3)
                    val listener = d3.ControllerListener(0, job, channel)
                    val unregister: () -> Unit
                    // On API 30 and above, one default-network callback is shared by every
                    // listener through the request map. Older SDKs register one callback per
                    // request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        val sharedCallback: d3.SharedNetworkCallback = d3.SharedNetworkCallback.callback
                        val connectivityManager: ConnectivityManager = controller.connManager
                        // The shared callback's lock guards both the shared request map and the cached
                        // capabilities and blocked state read below.
                        synchronized(d3.SharedNetworkCallback.lock) {
                            val requests = d3.SharedNetworkCallback.requests
                            // Only the first listener registers the shared callback. A later
                            // listener gets an immediate state from the cached values, but only
                            // when the capabilities are known and blocked is non-null.
                            val wasEmpty = requests.isEmpty()
                            requests.put(listener, request)
                            if (wasEmpty) {
                                z2.Logger.get()
                                    .debug(d3.NetworkConstraint.TAG, "NetworkRequestConstraintController register shared callback")
                                connectivityManager.registerDefaultNetworkCallback(sharedCallback)
                            } else if (d3.SharedNetworkCallback.capabilitiesKnown && d3.SharedNetworkCallback.blocked != null) {
                                z2.Logger.get()
                                    .debug(d3.NetworkConstraint.TAG, "NetworkRequestConstraintController send initial capabilities")
                                val capabilities: NetworkCapabilities? = d3.SharedNetworkCallback.capabilities
                                val blocked = d3.SharedNetworkCallback.blocked
                                // With blocked false and capabilities that satisfy the request the
                                // state is ConstraintsMet. With blocked true, or capabilities that
                                // do not satisfy it, the state is ConstraintsNotMet with the
                                // connectivity stop reason.
                                listener.onConstraintState(
                                    if (blocked == false && request.canBeSatisfiedBy(capabilities)) d3.ConstraintsMet.INSTANCE
                                    else d3.ConstraintsNotMet(JobParameters.STOP_REASON_CONSTRAINT_CONNECTIVITY)
                                )
                            }
                        }
                        unregister = c1.UnregisterSharedCallback(1, listener, connectivityManager)
                    } else {
                        val connectivityManager: ConnectivityManager = controller.connManager
                        val callback = d3.RequestNetworkCallback(listener)
                        // registered becomes true only after registerNetworkCallback returns, and
                        // it is passed to the unregister action together with the callback.
                        val registered = Ref.BooleanRef()
                        try {
                            z2.Logger.get().debug(d3.NetworkConstraint.TAG, "NetworkRequestConstraintController register callback")
                            connectivityManager.registerNetworkCallback(request, callback)
                            registered.element = true
                        } catch (e: RuntimeException) {
                            // Only a failure from too many registered callbacks is reported instead of thrown
                            if (!e.javaClass.name.endsWith("TooManyRequestsException")) {
                                throw e
                            }
                            z2.Logger.get()
                                .error(d3.NetworkConstraint.TAG, "NetworkRequestConstraintController couldn't register callback", e)
                            // On that failure the listener is told at once that the connectivity
                            // constraint is not met, and the producer still waits for close as
                            // usual.
                            listener.onConstraintState(d3.ConstraintsNotMet(JobParameters.STOP_REASON_CONSTRAINT_CONNECTIVITY))
                        }
                        unregister = UnregisterNetworkCallback(registered, connectivityManager, callback, 1)
                    }
                    // The unregister action is wrapped and handed to awaitClose together with the
                    // producer. Resuming at label 1 just returns Unit.
                    val closeAction = d3.CloseAction(0, unregister)
                    label = 1
                    if (i.Producers.awaitClose(channel, closeAction, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }

            4 -> {
                val workSpec = second as h3.WorkSpec
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    g0.Results.throwOnFailure(result)
                } else {
                    g0.Results.throwOnFailure(result)
                    // The constraints of the spec are tracked as a flow, and each value is
                    // collected into a collector built from the listener and the spec. The body
                    // ends when collection ends.
                    val flow: t6.BridgedFlow = (first as d3.WorkConstraintsTracker).track(workSpec)
                    val collector = d3.MergedCollector(0, third as d3.ConstraintsListener, workSpec)
                    label = 1
                    if (flow.collectWith(collector, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }

            5 -> {
                // firstRun lives in a captured Ref, so every copy made by create shares it, and
                // clearing it here affects later emissions.
                val firstRun = third as Ref.BooleanRef
                val source = second as i.PresenceSource
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    g0.Results.throwOnFailure(result)
                    firstRun.element = false
                } else {
                    g0.Results.throwOnFailure(result)
                    val cameraIds = first as List<*>
                    Log.d(
                        "PipePresenceSrc",
                        "Flow emitted new camera set: " + cameraIds.joinToString()
                    )
                    // While monitoring is stopped the emitted set is dropped and firstRun is left
                    // unchanged, so the next set seen while monitoring still triggers a query.
                    if (!source.monitoring.get()) {
                        Log.d("PipePresenceSrc", "Ignoring camera update because monitoring is stopped.")
                    } else if (!firstRun.element) {
                        source.publish(cameraIds, null)
                    } else {
                        // The first set seen while monitoring triggers a fresh query instead of
                        // being published. firstRun is cleared only after the query future
                        // completes, on the direct path or the resumed one, and a failed future
                        // throws and leaves it set.
                        Log.i("PipePresenceSrc", "Handling first camera set, triggering fresh query.")
                        val query: ListenableFuture<Any?> = source.query()
                        label = 1
                        if (b4.FutureAwait.await(query, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        firstRun.element = false
                    }
                }
                return Unit
            }

            6 -> {
                val state = label
                if (state != 0) {
                    if (state == 1) {
                        g0.Results.throwOnFailure(result)
                        return result
                    }
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                g0.Results.throwOnFailure(result)
                // The deferred from setParameters is awaited and its value, or
                // COROUTINE_SUSPENDED, is returned directly. Resuming at label 1 returns the
                // awaited result.
                val deferred = ControlOwner.requestControl(first as ControlOwner).setParameters(second as Map<*, *>, third as OptionPriority)
                label = 1
                return deferred.await(this)
            }

            7 -> {
                val state = label
                if (state != 0) {
                    if (state == 1) {
                        g0.Results.throwOnFailure(result)
                        return result
                    }
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                g0.Results.throwOnFailure(result)
                // Same flow as body 6, but through updateParameters with the request type and map.
                val deferred = ControlOwner.requestControl(first as ControlOwner).updateParameters(second as n.RequestType, third as Map<*, *>)
                label = 1
                return deferred.await(this)
            }

            8 -> {
                val state = label
                val channel: CaptureRequests
                val mutex: z6.MutexLock
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    channel = second as CaptureRequests
                    mutex = first as z6.MutexImpl
                    g0.Results.throwOnFailure(result)
                } else {
                    g0.Results.throwOnFailure(result)
                    // The mutex and the request holder are saved in first and second before lock
                    // may suspend, because the resume branch reads them from there.
                    channel = third as CaptureRequests
                    val lock: z6.MutexImpl = channel.mutex
                    first = lock
                    second = channel
                    label = 1
                    if (lock.lock(this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    mutex = lock
                }
                try {
                    // Under the mutex, every queued request is polled and failed with a reset
                    // CaptureException. For example, three pending requests get three exceptions
                    // and the queue ends empty.
                    while (!channel.queue.isEmpty()) {
                        val pending = channel.queue.poll()
                        if (pending != null) {
                            pending.result.completeExceptionally(CaptureException(3, "Capture request is cancelled due to a reset", null))
                        }
                    }
                } finally {
                    // finally releases the mutex even when completing a request throws.
                    mutex.unlock(null)
                }
                return Unit
            }

            9 -> {
                val state = label
                val iterator: Iterator<*>
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            g0.Results.throwOnFailure(result)
                            return Unit
                        }
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // Resuming after awaitClosed logs a false result for the saved camera, then
                    // continues the loop with the saved iterator.
                    val awaitedCamera = second as r.Camera
                    iterator = first as Iterator<*>
                    g0.Results.throwOnFailure(result)
                    if (!(result as Boolean)) {
                        Log.w("CXCP", "Failed to await closure from $awaitedCamera!")
                    }
                } else {
                    g0.Results.throwOnFailure(result)
                    val backend = third as r.CameraBackend
                    // The camera list is read under backend.lock, and iteration then runs over that
                    // read without holding the lock.
                    val cameras = synchronized(backend.lock) {
                        backend.cameras
                    }
                    iterator = cameras.iterator()
                }
                // Cameras are awaited one at a time. The iterator and the current camera are saved
                // before each await, so a resumption continues with the next camera.
                while (iterator.hasNext()) {
                    val camera = iterator.next() as r.Camera
                    Log.d("CXCP", "Camera2Backend#shutdownAsync: Awaiting closure from $camera")
                    first = iterator
                    second = camera
                    label = 1
                    val closed = camera.awaitClosed(this)
                    if (closed === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    if (!(closed as Boolean)) {
                        Log.w("CXCP", "Failed to await closure from $camera!")
                    }
                }
                Log.d("CXCP", "Camera2Backend#shutdownAsync: Closing all cameras (if any)")
                val manager: DeviceManager = (third as r.CameraBackend).deviceManager
                // The shutdown signal is completed before the close-all request is queued.
                manager.shutdown.signal.completion.complete(Unit)
                val closeAll = CloseAllRequest()
                val closeDone: DeferredValue = closeAll.done
                // If trySend fails, done is completed here so that the await below returns instead
                // of waiting forever.
                if (manager.queue.newItems.trySend(closeAll) is s6.Failed) {
                    Log.e("CXCP", "Camera close all request failed!")
                    closeDone.complete(Unit)
                }
                // The saved iterator and camera are cleared before the last suspension. Resuming
                // at label 2 returns Unit.
                first = null
                second = null
                label = 2
                if (closeDone.await(this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }

            10 -> {
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    g0.Results.throwOnFailure(result)
                } else {
                    g0.Results.throwOnFailure(result)
                    // The holder's value is cast to a callback flow and collected with a collector
                    // built from the camera id and the receiver, until the flow ends.
                    val flow: u6.ChannelFlow = (first as b3.Holder).value as t6.CallbackFlow
                    val collector = d3.MergedCollector(1, second as String, third as r.CameraValueReceiver)
                    label = 1
                    if (flow.collectWith(collector, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }

            11 -> {
                val stateCallback = third as r.CameraStateCallback
                val cameraId = second as String
                val state = label
                // failure is the exception from a resumed result or from openCamera. Only
                // Exception is caught, so other Throwables propagate.
                val failure: Exception = if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        g0.Results.throwOnFailure(result)
                        // A normal resume or a normal return from openCamera ends the body with
                        // null and nothing is logged.
                        return null
                    } catch (e: Exception) {
                        e
                    }
                } else {
                    g0.Results.throwOnFailure(result)
                    try {
                        val opener = (first as OpenerHolder).opener as l0.CameraOpener
                        label = 1
                        opener.openCamera(cameraId, stateCallback)
                        return null
                    } catch (e: Exception) {
                        e
                    }
                }
                // The failure is always logged, but recordError is called only when codeOf returns
                // a nonzero code for it.
                Log.w("CXCP", "Failed to open " + q.CameraIds.text(cameraId), failure)
                val errorCode = v5.CameraErrors.codeOf(failure)
                if (errorCode != 0) {
                    stateCallback.recordError(null, r.CameraError(ErrorKind.CAMERA2_EXCEPTION, q.ErrorCode(errorCode), failure, 2))
                }
                v5.CameraErrors.codeOf(failure)
                return null
            }

            12 -> {
                val state = label
                // A send failure, whether thrown directly or delivered on resume, becomes a
                // Failure here rather than propagating out of the body.
                val outcome: Any? = if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        g0.Results.throwOnFailure(result)
                        Unit
                    } catch (e: Throwable) {
                        u5.Failure(e)
                    }
                } else {
                    g0.Results.throwOnFailure(result)
                    val channel = second as s6.Sender
                    val element = third
                    try {
                        label = 1
                        if (channel.send(element, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        Unit
                    } catch (e: Throwable) {
                        u5.Failure(e)
                    }
                }
                // Success returns ChannelResult(Unit). Failure returns
                // ChannelResult(Closed(cause)), with the cause taken from the Failure.
                var channelResult: Any? = Unit
                if (outcome is u5.Failure) {
                    channelResult = s6.Closed(u5.Results.exceptionOrNull(outcome))
                }
                return s6.ChannelResult(channelResult)
            }

            13 -> {
                val queue = third as a5.PruningProcessingQueue
                // pending holds the items not yet started, and items are removed only once a job
                // for them has been accepted.
                val pending = queue.pending
                val state = label
                var failure: Throwable? = null
                // Every exit from this block goes through return@processing: scope cancellation,
                // an error, a cancelled job, or the loop ending when the scope is inactive. The
                // queue is closed after the block in each of these cases.
                run processing@{
                    val scope: CoroutineScope
                    val current: Ref.ObjectRef<Any?>
                    if (state != 0) {
                        if (state != 1) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        current = first as Ref.ObjectRef<Any?>
                        scope = second as CoroutineScope
                        try {
                            g0.Results.throwOnFailure(result)
                        } catch (e: CancellationException) {
                            Log.d("CXCP", "PruningProcessingQueue: Scope cancelled")
                            return@processing
                        } catch (e: Throwable) {
                            Log.e("CXCP", "Encountered exception during processing", e)
                            failure = e
                            return@processing
                        }
                        // After a resume, the head item starts only when no job is running, so at
                        // most one item is processed at a time.
                        if (!pending.isEmpty() && current.element == null) {
                            val next = pending.first()
                            // The item is started with async in the scope. If the returned job is
                            // already cancelled, the item stays in pending and processing stops.
                            val job: DeferredValue = q6.Builders.async(scope, null, a2.MergedLambda(queue, next, null, 18), 3)
                            if (job.isCancelled()) {
                                Log.i("CXCP", "Unable to process $next due to Job cancellation")
                                return@processing
                            }
                            // The item leaves pending only after its job is accepted, and the job
                            // becomes the current one that the select waits on.
                            pending.removeFirst()
                            current.element = job
                        }
                    } else {
                        g0.Results.throwOnFailure(result)
                        scope = second as CoroutineScope
                        // A fresh run starts with an empty current reference, meaning no job is
                        // running.
                        current = Ref.ObjectRef<Any?>()
                    }
                    // Each pass waits on a select and then tries to start the next item. The loop
                    // ends once the scope is no longer active.
                    while (scope.isActive) {
                        // Waits for either a new item or the completion of the running job
                        val selected = try {
                            val select = y6.SelectBuilder(_context!!)
                            // The new-items clause is always registered. The running job's
                            // completion clause is added only while a job exists, and its handler
                            // receives current.
                            select.register(queue.newItems.onReceive(), c2.OnNewItem(queue, null))
                            val active = current.element as q6.Awaitable?
                            if (active != null) {
                                select.register(active.onAwait(), i.ClearCurrentJob(current, null, 6))
                            }
                            // The scope and current are saved before the select can suspend, and
                            // label 1 routes the resumption to the branch above.
                            second = scope
                            first = current
                            label = 1
                            // A select whose state is already Chosen is completed with
                            // completeChosen, and any other state goes through doSelect.
                            if (y6.SelectBuilder.STATE.get(select) is y6.Chosen) select.completeChosen(this) else select.doSelect(this)
                        } catch (e: CancellationException) {
                            Log.d("CXCP", "PruningProcessingQueue: Scope cancelled")
                            return@processing
                        } catch (e: Throwable) {
                            Log.e("CXCP", "Encountered exception during processing", e)
                            failure = e
                            return@processing
                        }
                        if (selected === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        // This is the same start step as in the resume branch, for a select that
                        // finished without suspending.
                        if (!pending.isEmpty() && current.element == null) {
                            val next = pending.first()
                            val job: DeferredValue = q6.Builders.async(scope, null, a2.MergedLambda(queue, next, null, 18), 3)
                            if (job.isCancelled()) {
                                Log.i("CXCP", "Unable to process $next due to Job cancellation")
                                return@processing
                            }
                            pending.removeFirst()
                            current.element = job
                        }
                    }
                }
                // close receives failure, which is null after cancellation, after a cancelled job
                // or after the loop ends. Only a real error is rethrown afterwards.
                a5.PruningProcessingQueue.close(queue, failure)
                val error = failure
                if (error != null) {
                    throw error
                }
                return null
            }

            14 -> {
                val tracker = second as t2.WindowInfoTracker
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    g0.Results.throwOnFailure(result)
                } else {
                    g0.Results.throwOnFailure(result)
                    val channel = first as s6.ProducerCoroutine
                    // A consumer that sends into the producer channel is registered with the
                    // activity on a direct executor.
                    val consumer = n0.SendingConsumer(2, channel)
                    (tracker.backend as u2.WindowBackend).register(third as Activity, d.DirectExecutor(2), consumer)
                    // The unregister action built from the tracker and the consumer runs through
                    // awaitClose when the producer closes.
                    val unregister = t2.UnregisterConsumer(tracker, consumer)
                    label = 1
                    if (i.Producers.awaitClose(channel, unregister, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }

            15 -> {
                val buffer = third as t6.SharedFlowImpl
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    g0.Results.throwOnFailure(result)
                } else {
                    g0.Results.throwOnFailure(result)
                    // The command arrives as the create argument, because body 16 builds this body
                    // with first set to null.
                    val command = first as SharingCommand
                    // START collects upstream into the buffer and STOP does nothing.
                    // STOP_AND_RESET_REPLAY_CACHE calls updateBuffer under the buffer lock, and any
                    // other command throws NoWhenBranchMatchedException.
                    if (command != SharingCommand.START) {
                        if (command != SharingCommand.STOP) {
                            if (command != SharingCommand.STOP_AND_RESET_REPLAY_CACHE) {
                                throw NoWhenBranchMatchedException()
                            }
                            synchronized(buffer) {
                                // With head()=10, bufferSize=2 and queueSize=3, the arguments are
                                // (12, minCollectorIndex, 12, 15).
                                buffer.updateBuffer(
                                    buffer.head() + buffer.bufferSize,
                                    buffer.minCollectorIndex,
                                    buffer.head() + buffer.bufferSize,
                                    buffer.head() + buffer.bufferSize + buffer.queueSize
                                )
                            }
                        }
                    } else {
                        // START collects upstream with the shared flow itself as the collector,
                        // and the body ends only when that collection ends.
                        val upstream = second as t6.BridgedFlow
                        label = 1
                        if (upstream.collectWith(buffer, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    }
                }
                return Unit
            }

            16 -> {
                val upstream = second as t6.BridgedFlow
                val shared = third as t6.SharedFlowImpl
                val state = label
                // Labels 1, 3 and 4 are resumes after a collection and return Unit. Label 2 is the
                // resume after the Lazily wait, and it falls through to collect upstream.
                if (state != 0) {
                    if (state == 1) {
                        g0.Results.throwOnFailure(result)
                        return Unit
                    }
                    if (state != 2) {
                        if (state != 3 && state != 4) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        g0.Results.throwOnFailure(result)
                        return Unit
                    }
                    g0.Results.throwOnFailure(result)
                } else {
                    g0.Results.throwOnFailure(result)
                    val started = first as t6.SharingStrategy
                    // Eagerly collects at once. Lazily first waits on the subscription count, then
                    // falls through to label 3. Any other strategy is driven by its own command
                    // flow.
                    if (started === t6.SharingStrategies.Eagerly) {
                        // Label 1 marks the Eagerly collection, and its resumption returns at
                        // once.
                        label = 1
                        if (upstream.collectWith(shared, this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        return Unit
                    }
                    if (started !== t6.SharingStrategies.Lazily) {
                        val subscriptionCount: u6.SubscriptionCount = shared.subscriptionCount()
                        val commands = t6.WhileSubscribedCommands(started, null)
                        val context = EmptyCoroutineContext
                        val overflow = BufferOverflow.SUSPEND
                        val commandFlow = u6.TransformLatestFlow(commands, subscriptionCount, context, Channel.BUFFERED, overflow)
                        val transform = r.IsNotStart(2, null, 4)
                        // The command flow is buffered with capacity BUFFERED and overflow SUSPEND,
                        // and is filtered twice by distinctUntilChanged before it drives collection
                        // of upstream.
                        val distinctCommands = t6.FlowOperators.distinctUntilChanged(
                            t6.FlowOperators.distinctUntilChanged(t6.DropWhileFlow(commandFlow, transform, 2))
                        )
                        // A body 15 template capturing upstream and the shared flow. Each command
                        // reaches a copy of it through create.
                        val collectUpstream = SharedSuspendLambda(upstream, shared, null, 15)
                        // Label 4 is set before the command chain is built, so a resumption from
                        // its collection returns Unit.
                        label = 4
                        val mapped = t6.MapLatestTransform(collectUpstream, null)
                        val collected = t6.FlowOperators
                            .buffer(u6.TransformLatestFlow(mapped, distinctCommands, context, Channel.BUFFERED, overflow), 0)
                            .collectWith(u6.Collectors.NOP, this)
                        if (collected === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        return Unit
                    }
                    // Lazily waits for the first subscription count that passes HasSubscribers and
                    // only then collects upstream under label 3.
                    val subscriptionCount: u6.SubscriptionCount = shared.subscriptionCount()
                    val predicate = HasSubscribers(2, null, 1)
                    label = 2
                    if (t6.FlowOperators.first(subscriptionCount, predicate, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                // Reached after the Lazily wait, whether that wait returned directly or resumed at
                // label 2.
                label = 3
                if (upstream.collectWith(shared, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
                return Unit
            }

            17 -> {
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    g0.Results.throwOnFailure(result)
                } else {
                    g0.Results.throwOnFailure(result)
                    val scope = first as CoroutineScope
                    val collector = second as FlowCollector<Any?>
                    val flow = third as u6.ChannelFlow
                    val flowContext: CoroutineContext = flow.context
                    val requestedCapacity = flow.capacity
                    // A capacity of -3 is replaced by BUFFERED before the buffer is created. Any
                    // other value is passed through unchanged.
                    val capacity = if (requestedCapacity == -3) Channel.BUFFERED else requestedCapacity
                    // The flow's overflow policy is passed to the new channel together with the
                    // adjusted capacity.
                    val overflow: BufferOverflow = flow.onBufferOverflow
                    val start = CoroutineStart.ATOMIC
                    val block = a2.MergedLambda(flow, null, 19)
                    // For example, a requested capacity of -3 creates the channel with
                    // Channel.BUFFERED, while 0 or 64 is passed through as given.
                    val buffer: s6.ChannelHandle = h0.Channels.create(capacity, overflow, null, 4)
                    // The producer runs in the scope's context combined with the flow's own
                    // context.
                    val producerContext: CoroutineContext = scope.newCoroutineContext(flowContext)
                    val producer = s6.ProducerCoroutine(producerContext, buffer)
                    // ATOMIC start means the producer block runs even if cancellation arrives
                    // before it begins.
                    producer.start(start, producer, block)
                    label = 1
                    // The producer's elements are emitted into the collector. The body ends with
                    // Unit once emitAll finishes.
                    if (t6.FlowOperators.emitAll(collector, producer, true, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }

            else -> {
                // The handler receives exactly one outcome: the value, a cancellation or a
                // failure.
                val handler = third as h1.Completer
                val state = label
                val value: Any?
                if (state != 0) {
                    if (state != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // On resume, CancellationException is checked before Throwable because it is a
                    // subclass, so cancellation maps to setCancelled rather than setException.
                    value = try {
                        g0.Results.throwOnFailure(result)
                        result
                    } catch (e: CancellationException) {
                        handler.setCancelled()
                        return Unit
                    } catch (e: Throwable) {
                        handler.setException(e)
                        return Unit
                    }
                } else {
                    g0.Results.throwOnFailure(result)
                    val scope = first as CoroutineScope
                    value = try {
                        val block = second as (Any?, Any?) -> Any?
                        label = 1
                        // The block runs with the scope as receiver. Label 1 is set first, so a
                        // suspended block resumes into the branch above.
                        val computed = block(scope, this)
                        if (computed === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                        computed
                    } catch (e: CancellationException) {
                        handler.setCancelled()
                        return Unit
                    } catch (e: Throwable) {
                        handler.setException(e)
                        return Unit
                    }
                }
                // Hands the outcome to the handler: value, cancellation or failure
                try {
                    // set can itself throw, and such a throw is routed to setCancelled or
                    // setException rather than escaping the body.
                    handler.set(value)
                } catch (e: CancellationException) {
                    handler.setCancelled()
                } catch (e: Throwable) {
                    handler.setException(e)
                }
                return Unit
            }
        }
    }

    /**
     * Fills first, second and third in that order.
     */
    constructor(first: Any?, second: Any?, third: Any?, completion: Continuation<Any?>?, id: Int) : super(2, completion) {
        // Used by ids 0, 4, 10, 11 and 16, which take no lambda argument.
        this.id = id
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Leaves first null. Bodies built this way that need it get it from the lambda argument in
     * create.
     */
    constructor(second: Any?, third: Any?, completion: Continuation<Any?>?, id: Int) : super(2, completion) {
        // Used by ids 1, 3, 5, 12, 14, 15 and 17.
        this.id = id
        this.second = second
        this.third = third
    }

    /**
     * Only third is captured, and bodies built this way store their state in first and second.
     */
    constructor(captured: Any?, completion: Continuation<Any?>?, id: Int) : super(2, completion) {
        // Used by ids 8, 9 and 13.
        this.id = id
        third = captured
    }

    /**
     * Used by ids 6 and 7. Here completion comes second and the owner goes into first.
     */
    constructor(owner: ControlOwner, completion: Continuation<Any?>?, second: Any?, third: Any?, id: Int) : super(2, completion) {
        this.id = id
        first = owner
        this.second = second
        this.third = third
    }

    /**
     * Sets id 2. The block is cast to a6.SuspendLambda, so a block of another type fails here with
     * ClassCastException.
     */
    constructor(deferred: q6.CompletableValue, block: (Any?, Any?) -> Any?, completion: Continuation<Any?>?) : super(2, completion) {
        id = 2
        second = deferred
        third = block as a6.SuspendLambda
    }
}
