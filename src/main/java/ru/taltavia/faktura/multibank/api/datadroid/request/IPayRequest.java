/*
 * Lets the pay flow set template options and a commission type on a payment request before it
 * runs.
 */
package ru.taltavia.faktura.multibank.api.datadroid.request;

public interface IPayRequest {

    void setParams(String templateName, boolean onlySaveTemplate, boolean onlyChangeTemplateParam,
                   boolean hideCommission);

    void setCommissionType(String commissionType);
}
