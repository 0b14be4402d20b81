/*
 * Empty subclass of the androidx FileProvider; all behavior comes from the base class.
 */
package com.misarel.AndroidAnimal.ads;

import androidx.core.content.FileProvider;

public class SigmobFileProvider extends FileProvider {
}
