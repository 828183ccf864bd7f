/*
 * Holds one string constant, the request-signing key described by its own comment. It is written
 * as several literals, which Java joins at compile time into a single constant with no spaces or
 * breaks inside. Any edit to one piece changes the whole key.
 */
package com.rensara.util;

public class Constants {

	/** This project's own RSA key (Base64 PKCS#8) that signs the requests to the account server. */
	public static final String SIGN_KEY = "MIICeCNNYTZRAlgjfljV8y7ZAGRNSEPBLeOsluMsRrRCJlOPNE566r+GEbXubdn5AXyOi7tJTUmBMDhPCxjRZ8KM+1k3ru1XMyqG" +
			"X78zQA+ILQW0X8YAGZThp+5mdAizqdmi4wjjWEW6OVWMUiAMvR/SdHwJrqUhwaorZMPSWPcdCZ4GeGkjFbbG4a0K0bakf6EDAhUM" +
			"R8tA57zfH+vjJf0GxU0aUvQRYAYGrTLLtH8PxgmMc+zifD3PVNOrFU4haII1vSpwmNlBTbB/TjH6GQ5zzmmK1kgQX0VyDKj+V5fm" +
			"in0S+mJu2m8TQ/AyT3oQH2mA5ufAelv3jOrzfMkzCKck3lrLvwKQWcTCwm+RRy7qS0gOSPtOD6tSv+CFHa93jkV87sUAtHyQYgQS" +
			"oQJBAB+kCELopCxRdTQzHxhQeyRmXj4F9vTiHCqx/P3bOJYOrtsGu5vW/g9pc/7NZeR3p1CtBGsXeTFR1SEoORIe87jPLYGy979s" +
			"tnzTex1gkdnt8lNefdJuXx4vIwselnnuSp+KF9oxKOPFHKTQBJnRJS5G9nXTAXXhR95y5EvoGZkh+Q8KMcJOnrVakZWxMsFWjMrC" +
			"7suOb3jzUwz6fJH1qQBuIQj/uW9n3OB1r3fzrIJNASQKL95soWdNe/AdvAUPoRKCq0/ULKHEZZfg+tMPcnrOephB+iz0k/pvj1ll" +
			"cgwgijoOJC8C88WUu1emMhzdd7Wa6NmLHXh/MMi8Xial/J1BvCbskq6y4q9HPHQJBoML8dJgP1rreSDUFqhmcxht8a3jhMeRLaLb" +
			"LMOoHa4wRnjGcmrHR3C9IYcp8GwZCtiCYocBW9wlQgmdUHLs";
}
