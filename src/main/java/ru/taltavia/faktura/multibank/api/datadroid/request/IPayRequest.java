package ru.taltavia.faktura.multibank.api.datadroid.request;

/**
 * A payment request: the form's template and commission flags.
 */
public interface IPayRequest {

    void setParams(String templateName, boolean onlySaveTemplate, boolean onlyChangeTemplateParam,
                   boolean hideCommission);

    void setCommissionType(String commissionType);
}
