/*
 * Pairs each credit/return state with its apiName string, spelled in PascalCase.
 */
package app.claims

/**
 * Credit/Return Status
 */
enum class CreditReturnStatus(val apiName:String){
    PREPARED_CREDIT("PrepareCredit"),
    READY_FOR_RETURN("ReadyForReturn")
}
