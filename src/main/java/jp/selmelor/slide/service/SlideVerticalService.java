package jp.selmelor.slide.service;

/**
 * The service of the variant whose drawers open vertically.
 */
public abstract class SlideVerticalService extends SlideService {
}
