/*
 * Inherits all behavior from androidx FileProvider without adding any.
 */
package com.belsavio.utils;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
