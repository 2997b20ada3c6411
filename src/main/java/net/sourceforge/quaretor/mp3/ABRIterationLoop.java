package net.sourceforge.quaretor.mp3;

public final class ABRIterationLoop implements IIterationLoop {

  private final Quantize quantize;

  ABRIterationLoop(Quantize quantize) {
    this.quantize = quantize;
  }

  /**
   * encoding routines
   * <p>
   * encode a single frame
   */
  @Override
  public final void iteration_loop(LameGlobalFlags gfp, final float pe[][], final float ms_ener_ratio[],
                                   final III_psy_ratio ratio[][]) {
    LameInternalFlags gfc = gfp.internal_flags;
    final float xr[] = new float[576];
    final float l3_xmin[] = new float[39];
    int targ_bits[][] = new int[2][2];
    int mean_bits = 0;
    final IIISideInfo l3_side = gfc.l3_side;
    // Single-element arrays serve as out parameters for calc_target_bits.
    int[] frameBits = new int[1];
    int analog_silence_bits;
    int[] silenceBitsOut = new int[1];
    quantize.calc_target_bits(gfp, pe, ms_ener_ratio, targ_bits, silenceBitsOut, frameBits);
    analog_silence_bits = silenceBitsOut[0];

    /* encode the frame */
    /* bit and noise allocation */
    for (int gr = 0; gr < gfc.mode_gr; gr++) {
      // mode extension 2: mid/side stereo
      if (gfc.mode_ext == 2) {
        // Converts the granule once, before any of its channels is quantized.
        quantize.ms_convert(gfc.l3_side, gr);
      }

      for (int ch = 0; ch < gfc.channels_out; ch++) {
        GrInfo cod_info = l3_side.tt[gr][ch];
        float masking_lower_db;
        // block type 2 is the short block type
        if (cod_info.block_type != 2) {
          /* NORM, START or STOP type */
          // adjust = 0
          masking_lower_db = gfc.PSY.mask_adjust - 0;
        } else {
          // adjust = 0
          masking_lower_db = gfc.PSY.mask_adjust_short - 0;
        }
        // Turns decibels into a power ratio, 10^(dB/10). For example, -3 dB gives about 0.501.
        gfc.masking_lower = (float) Math.pow(10.0, masking_lower_db * 0.1);

        /*
         * init_outer_loop sets up cod_info
         */
        quantize.init_outer_loop(gfc, cod_info);
        // outer_loop runs only when init_xrpow returns true; iteration_finish_one below runs
        // either way.
        if (quantize.init_xrpow(gfc, cod_info, xr)) {
          int bands = quantize.qupvt.calc_xmin(gfp, ratio[gr][ch], cod_info, l3_xmin);

          if (bands == 0) {
            // When calc_xmin reports no bands, the channel gets the analog-silence budget instead
            // of its computed target.
            targ_bits[gr][ch] = analog_silence_bits;
          }

          quantize.outer_loop(gfp, cod_info, l3_xmin, xr, ch, targ_bits[gr][ch]);
        }

        quantize.iteration_finish_one(gfc, gr, ch);
      } /* for ch */
    } /* for gr */

    /*
     * find a bitrate which can refill the reservoir to positive size.
     */
    for (gfc.bitrate_index = gfc.VBR_min_bitrate; gfc.bitrate_index <= gfc.VBR_max_bitrate; gfc.bitrate_index++) {
      final MeanBits mb = new MeanBits(mean_bits);
      int rc = quantize.rv.ResvFrameBegin(gfp, mb);
      mean_bits = mb.bits;

      if (rc >= 0) {
        break;
      }
    }

    // If no bitrate fits, bitrate_index ends at VBR_max_bitrate + 1. With assertions disabled that
    // value reaches ResvFrameEnd.
    assert gfc.bitrate_index <= gfc.VBR_max_bitrate;

    quantize.rv.ResvFrameEnd(gfc, mean_bits);
  }
}
