/*
 * Fixed text constants with no logic; what counts is each constant's value, not its Java name, so
 * any code that matches stored text must use the values.
 */
package com.velnenor.cs.ma.fc.localdb;

interface LocalDbStatisticExecutionKeys {


    public static final String ExitState                                  = "ExitState";

    public static final String SalesItemId                                = "SalesItemId";
    public static final String  ClientTimeOffset                           = "ClientTimeOffset";
    public static final String  ProductId                                  = "ProductId";
    public static final String  AccessorySerialNumber                      = "AccessorySerialNumber";
    public static final String  MEID                                       = "MEID";
    public static final String  WarrantyTimestamp                          = "WarrantyTimestamp";
    public static final String  DRMKeys                                    = "DRMKeys";
    /**
     * The value is TrackingIdentifierName_, not the constant's name, and like the next four values
     * it ends in an underscore that is part of the text.
     */
    public static final String  TrackingIdentifierCategory                 = "TrackingIdentifierName_";
    public static final String  TrackingIdentifierValue                    = "TrackingIdentifierValue_";
    public static final String  TrackingIdentifierContext                  = "TrackingIdentifierContext_";
    public static final String  DiagnosticTestResult                       = "DiagnosticTestResult_";
    public static final String  DiagnosticTestDesc                         = "DiagnosticTestDesc_";
    /**
     * LogicName and LogicVersion have no trailing underscore, and their values equal their
     * constant names.
     */
    public static final String  LogicName                                  = "LogicName";
    public static final String  LogicVersion                               = "LogicVersion";


}
