// Stand-in for a camera query's future (Guava's ListenableFuture).
package q4

typealias c_2 = com.google.common.util.concurrent.ListenableFuture<Any?>
