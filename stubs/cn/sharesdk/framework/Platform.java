/*
 * Stand-in for the share SDK's platform type (outside code that no registry serves). Empty:
 * ShareContentCustomizeCallback only names the types.
 */
package cn.sharesdk.framework;

/**
 * Empty here, unlike the share SDK's Platform and its ShareParams, which carry methods and fields.
 */
public class Platform {
	public static class ShareParams {
	}
}
