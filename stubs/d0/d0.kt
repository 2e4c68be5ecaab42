// Stand-in for a camera config's option priority.
package d0

/** OPTIONAL values keep parameters already set; ALWAYS_OVERRIDE values replace them. */
enum class OptionPriority { ALWAYS_OVERRIDE, OPTIONAL }
