// Stand-in for kotlin.jvm.internal's Ref.ObjectRef and Ref.BooleanRef.
package i6

class n_2 {
    @JvmField
    var h: Any? = null
}

class k_2 {
    @JvmField
    var h: Boolean = false
}
