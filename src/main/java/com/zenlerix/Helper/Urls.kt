package com.zenlerix.Helper

/**
 * The backend's base addresses. HomeApis and MultipartApi append paths that start with "/", so
 * neither prefix ends with one.
 */
object Urls {
    const val APP_URL_PREFIX = "https://partner.leadsapp.example/api/leads"
    const val APP_TRAINING_URL_PREFIX = "https://partner.leadsapp.example/api/categories"
}
