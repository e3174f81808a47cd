package com.renrano.rpcity.splash;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int rpcity_logo_atlas = 0x7f070078;

    private drawable() {
    }
  }

  public static final class raw {
    public static int rpcity_launch_sound = 0x7f0d0001;

    private raw() {
    }
  }
}
