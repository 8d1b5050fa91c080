package com.ralsalia.iriq;

/**
 * The MediaTek enhancement service, declared in the manifest.
 */
public class MiravisionEnhanceService extends BaseService {
}
