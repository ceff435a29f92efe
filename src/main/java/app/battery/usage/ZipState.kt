package app.battery.usage

/**
 * Step of the debug data export and of the record loading.
 */
enum class ZipState {
    IDLE,
    OUTPUT_LOG,
    COPY_ZIP,
    LOADING,
}
