/* Stand-in for the form platform, not the platform: kinds of metadata. */
package kd.bos.metadata.dao;

public enum MetaCategory { Form }
