package app.alnerix

import config.AppConfig

/**
 * Read once at file initialization from AppConfig.BU_SPECIFIC_CURRENT_API.
 */
val apiVersion: String = AppConfig.BU_SPECIFIC_CURRENT_API
