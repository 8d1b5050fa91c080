package com.ralsalia.iriq;

/**
 * The Qualcomm enhancement service, declared in the manifest.
 */
public class IrisEnhanceService extends BaseService {
}
