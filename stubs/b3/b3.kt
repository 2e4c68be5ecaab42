// Stand-in for a holder of one value: a task executor's main-thread executor, or a camera's flow.
package b3

class Holder(@JvmField val value: Any?)
