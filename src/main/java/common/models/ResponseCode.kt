/*
 * Outcome codes; LocalStorage marks every cache hit as Ok.
 */
package common.models

enum class ResponseCode {

    Ok, Error, Unknown
}
