/*
 * Pairs eight error kinds with a short text in the public message field. The texts do not follow
 * the constant names; ConnectionRefused, for example, carries only "refused".
 */
package com.pelletix.us.pfizerdefaultmodule.Model;

public enum PfizerError
{
    UnauthorizedMessage("Unauthorized"),
    UnknownHostMessage("Unable to resolve host"),
    NotFoundMessage("Not Found"),
    UnknownErrorMessage("UnknownError"),
    ConnectionRefused("refused"),
    BadRequest("Bad Request"),
    RequestAborted("Request aborted"),
    SocketClosed("Socket closed");

    public String message;

    PfizerError(String messsage)
    {
        this.message = messsage;
    }
}
