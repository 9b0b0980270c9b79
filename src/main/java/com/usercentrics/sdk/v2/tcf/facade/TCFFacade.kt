/*
 * Runs the TCF service's load step through the dispatcher, then reads the loaded declarations or
 * vendor list back from the service. Failures reach the error callback and results reach the
 * success callback.
 */
package com.usercentrics.sdk.v2.tcf.facade

import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.v2.async.dispatcher.Dispatcher
import com.usercentrics.sdk.v2.tcf.service.ITCFService
import com.usercentrics.tcf.core.model.gvl.Declarations
import com.usercentrics.tcf.core.model.gvl.VendorList

class TCFFacade(
    private val tcfService: ITCFService,
    private val dispatcher: Dispatcher
) {

    fun getDeclarations(language: String, onSuccess: (Declarations) -> Unit, onError: (error: UsercentricsException) -> Unit) {
        dispatcher.dispatch {
            tcfService.loadDeclarations(language)
        }.onFailure { exception ->
            val msg = "Something went wrong while fetching the TCF data."
            // Any failure from the load is wrapped with one fixed message, keeping the original
            // exception attached.
            val error = UsercentricsException(msg, exception)
            onError(error)

        }.onSuccess {
            // The value returned by loadDeclarations is ignored. The declarations passed to
            // onSuccess are read back from the service afterwards, so the load must run first.
            onSuccess(tcfService.getDeclarations().get())
        }
    }

    fun getVendorList(version: Int, onSuccess: (VendorList) -> Unit, onError: (error: UsercentricsException) -> Unit) {
        dispatcher.dispatch {
            tcfService.loadVendorList(version)
        }.onFailure { exception ->
            val msg = "Something went wrong while fetching the TCF data."
            val error = UsercentricsException(msg, exception)
            onError(error)

        }.onSuccess {
            // As with declarations, the vendor list is read back from the service only after
            // loadVendorList succeeds.
            onSuccess(tcfService.getVendorList().get())
        }
    }

}
