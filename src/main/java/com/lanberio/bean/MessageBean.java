package com.lanberio.bean;

import java.util.List;

/**
 * One log entry: its type, the method that logged it and the method's arguments.
 */
public class MessageBean {
    private String logType;
    private String methodName;
    private List<String> argv;

    public MessageBean() {
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public List<String> getArgv() {
        return argv;
    }

    public void setArgv(List<String> argv) {
        this.argv = argv;
    }
}
